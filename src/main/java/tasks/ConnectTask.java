/*
 * run signs in with the chosen server's fields and calls setCurrent only on an empty reply.
 * Failure text or a RemoteException goes to ResultRunnable on the UI thread. Either way it then
 * clears activity.changingServer, unless an exception other than RemoteException escapes.
 */
package tasks;

import android.os.RemoteException;
import android.widget.Spinner;

import app.proxy.ipc.ResultRunnable;

import callavel.CdnInfo;

import com.renvilia.fvpn.MainActivity;

/**
 * Signs in to the server chosen in the spinner, then makes it the current one. Runs on a worker
 * thread; failures are reported on the UI thread.
 */
public final class ConnectTask implements Runnable {
    public final MainActivity activity;
    public final CdnInfo cdnInfo;
    public final Spinner spinner;
    public final int position;

    public ConnectTask(MainActivity activity, CdnInfo cdnInfo, Spinner spinner, int position) {
        this.activity = activity;
        this.cdnInfo = cdnInfo;
        this.spinner = spinner;
        this.position = position;
    }

    @Override
    public final void run() {
        CdnInfo server = this.cdnInfo;
        try {
            // An empty answer is a successful sign-in; any other text is the failure.
            String result = MainActivity.proxyApi.loginServer(server.getId(), server.getUrl(), server.getHost(), server.getCdn(), server.getName());
            if (result.equals("")) {
                // setCurrent takes the fields in a different order from loginServer: url, cdn,
                // host, id, name.
                MainActivity.proxyApi.setCurrent(server.getUrl(), server.getCdn(), server.getHost(), server.getId(), server.getName());
            } else {
                activity.runOnUiThread(new ResultRunnable(this, result, 0));
            }
        } catch (RemoteException e) {
            // ResultRunnable kind 1 carries the exception, kind 0 the server's reply text.
            activity.runOnUiThread(new ResultRunnable(this, e, 1));
        }
        // Done: a later selection may switch server again.
        activity.changingServer = false;
    }
}
