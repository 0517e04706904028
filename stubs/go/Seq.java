// Stand-in for the gomobile binding runtime (go.Seq): the table of Go objects that Java proxies hold.
package go;

import java.util.HashMap;
import java.util.Map;

public final class Seq {
    /** A Java object standing for a Go object named by its refnum. */
    public interface Proxy {
        int incRefnum();
    }

    // refnum -> how many references the Java side holds on that Go object.
    private static final Map<Integer, Integer> refs = new HashMap<>();

    private Seq() {
    }

    /** Loads the runtime; nothing to set up here. */
    public static void touch() {
    }

    /**
     * This only counts; gomobile also drops the Go reference once the proxy is garbage collected.
     */
    public static synchronized void trackGoRef(int refnum, Proxy proxy) {
        refs.merge(refnum, 1, Integer::sum);
    }

    public static synchronized void incGoRef(int refnum, Proxy proxy) {
        refs.merge(refnum, 1, Integer::sum);
    }
}
