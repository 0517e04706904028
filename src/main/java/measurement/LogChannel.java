/*
 * Writes to the Android log at a fixed tag and priority, building each line as message, colon,
 * then the arguments.
 */
package measurement;

import android.util.Log;

/** One log level under one tag; arguments follow the message, comma separated. */
public class LogChannel {

    private final String tag;
    private final int priority;

    public LogChannel(String tag, int priority) {
        this.tag = tag;
        this.priority = priority;
    }

    public void log(String message) {
        Log.println(priority, tag, String.valueOf(message));
    }

    public void logArg(Object arg, String message) {
        // logArg(3, "Count") logs "Count: 3"; unlike the other variants, the argument comes before
        // the message.
        log(message + ": " + arg);
    }

    public void logTwoArgs(String message, Object arg1, Object arg2) {
        log(message + ": " + arg1 + ", " + arg2);
    }

    public void logThreeArgs(String message, Object arg1, Object arg2, Object arg3) {
        log(message + ": " + arg1 + ", " + arg2 + ", " + arg3);
    }
}
