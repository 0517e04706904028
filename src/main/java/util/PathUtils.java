/*
 * Joins through java.io.File: concat("/data/", "x") and concat("/data", "x") both give "/data/x".
 */
package util;

import java.io.File;

public final class PathUtils {
    private PathUtils() {
    }

    /** Joins dir and name with one separator, whether or not name starts with one. */
    public static String concat(String dir, String name) {
        return new File(dir, name).getPath();
    }
}
