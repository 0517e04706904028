/*
 * ensureWorkerThread throws IllegalStateException only on the main looper's thread; a thread
 * without any looper passes the check.
 */
package measurement;

import android.os.Looper;

/** Runs the measurement work; its calls belong on a worker thread. */
public class EventDispatcher extends MeasurementComponent {

    public EventDispatcher(AppMeasurementContext context) {
        super(context);
    }

    public void ensureWorkerThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }
}
