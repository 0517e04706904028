/*
 * handleMessage always returns false, whatever kind and target hold, so every message falls
 * through to the Handler's own handleMessage.
 */
package handlers;

import android.os.Handler;
import android.os.Message;

/** Handler callback on the main thread; kind 0 takes no message, leaving it to the handler. */
public class MainThreadCallback implements Handler.Callback {

    public final int kind;
    public final Object target;

    public MainThreadCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
