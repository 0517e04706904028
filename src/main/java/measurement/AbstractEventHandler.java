/*
 * Abstract target for measurement records: each call carries its own timestamp and origin, and
 * AppMeasurementContext keeps the one instance given to its constructor.
 */
package measurement;

import android.os.Bundle;

/** Records events and user properties; the caller supplies the implementation. */
public abstract class AbstractEventHandler {

    public abstract void logEvent(String origin, String name, Bundle params, boolean dispatch,
            boolean checkOrigin, long timestamp);

    public abstract void logEventAt(long timestamp, Bundle params, String origin, String name);

    public abstract void setUserProperty(long timestamp, Object value, String origin, String name);
}
