/*
 * Checked exception built from a message, optionally with the underlying cause attached.
 */
package app.dynamite;

public final class LoaderException extends Exception {
    public LoaderException(String str) {
        super(str);
    }

    public LoaderException(String str, Throwable cause) {
        super(str, cause);
    }
}
