/*
 * One abstract method, so a lambda or method reference fits.
 */
package tasks;

/** Called when a task ends: the waiting latch is counted down. */
public interface TaskCallback {
    void countDown();
}
