/*
 * One abstract method, so a lambda or method reference can implement it.
 */
package cancel;

/** Called when an operation is cancelled: the running animation is ended. */
public interface CancelListener {
    void endAnimation();
}
