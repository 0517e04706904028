/*
 * Single abstract method, so a lambda can stand in for it.
 */
package lifecycle;

/** Called when an operation completes: the waiting latch is counted down. */
public interface CompletionListener {
    void countDown();
}
