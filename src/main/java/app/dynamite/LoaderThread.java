package app.dynamite;

import android.os.Process;

public final class LoaderThread extends Thread {
    public LoaderThread(ThreadGroup threadGroup, String str) {
        super(threadGroup, str);
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        // The lowest thread priority, so this idle thread never competes with real work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
        synchronized (this) {
            // Parks the thread until it is interrupted.
            try {
                while (true) {
                    wait();
                }
            } catch (InterruptedException ignored) {
            }
        }
    }
}
