package app.proxy.ipc;

import android.widget.Toast;

public final class ToastRunnable implements Runnable {
    public final int kind;
    public final InitRunnable task;

    public ToastRunnable(InitRunnable task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        // Kind 0 is shown when preInit reports false during init. Any other kind reports a
        // failed update-info fetch.
        switch (kind) {
            case 0:
                Toast.makeText(task.owner.activity, "exists", Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(task.owner.activity, "获取更新信息失败", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
