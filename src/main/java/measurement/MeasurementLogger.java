/*
 * A fixed set of channels built along with the logger; warning and error each come in three
 * variants.
 */
package measurement;

import android.util.Log;

/** The measurement log channels: "FA" for the client, "FA-SVC" for messages from the service. */
public class MeasurementLogger {

    public static final String TAG = "FA";
    public static final String SERVICE_TAG = "FA-SVC";

    public final LogChannel verbose = new LogChannel(TAG, Log.VERBOSE);
    public final LogChannel debug = new LogChannel(TAG, Log.DEBUG);
    public final LogChannel info = new LogChannel(TAG, Log.INFO);
    public final LogChannel warning = new LogChannel(TAG, Log.WARN);
    public final LogChannel warningFromService = new LogChannel(SERVICE_TAG, Log.WARN);
    /**
     * Same tag and level as warning, so the two cannot be told apart in the log; only the field a
     * caller picks differs. The same holds for errorNotMonitored and error.
     */
    public final LogChannel warningNotMonitored = new LogChannel(TAG, Log.WARN);
    public final LogChannel error = new LogChannel(TAG, Log.ERROR);
    public final LogChannel errorFromService = new LogChannel(SERVICE_TAG, Log.ERROR);
    public final LogChannel errorNotMonitored = new LogChannel(TAG, Log.ERROR);
}
