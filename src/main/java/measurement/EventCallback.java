/*
 * Arguments come as origin, event name, then parameter bundle.
 */
package measurement;

import android.os.Bundle;

/** Receives an event reported from outside the measurement code. */
public interface EventCallback {
    void onEvent(String origin, String name, Bundle params);
}
