/*
 * elapsedRealtime counts from boot, so the engagement start ignores wall-clock changes; reset
 * restamps it.
 */
package measurement;

import android.os.SystemClock;

/** The running session's engagement clock. */
public class SessionState {

    private volatile long startedAt = SystemClock.elapsedRealtime();

    /** Starts the engagement clock again. */
    public void reset() {
        startedAt = SystemClock.elapsedRealtime();
    }
}
