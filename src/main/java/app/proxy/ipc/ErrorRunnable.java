/*
 * Shows a long toast with the message of an exception caught during startup. Kind 0 prefixes it
 * for the pre-init step, and any other kind prefixes it for the later update-info and CDN-list
 * calls.
 */
package app.proxy.ipc;

import android.widget.Toast;

public final class ErrorRunnable implements Runnable {
    public final int kind;
    public final InitRunnable task;
    public final Exception error;

    public ErrorRunnable(InitRunnable task, Exception error, int kind) {
        this.kind = kind;
        this.task = task;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Toast.makeText(task.owner.activity, "preInit:" + error.getMessage(), Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(task.owner.activity, "binder:" + error.getMessage(), Toast.LENGTH_LONG).show();
                break;
        }
    }
}
