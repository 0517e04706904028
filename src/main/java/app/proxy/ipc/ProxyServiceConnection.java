/*
 * Handles MainActivity's binding to the proxy service. On connect it turns the binder into an
 * IProxyService and publishes it in the static MainActivity.proxyApi. It then registers the
 * activity's listener once, clicks radioZn and starts InitRunnable mode 0 on a new thread.
 * Disconnect and binding death post modes 1 and 2 to the UI thread.
 */
package app.proxy.ipc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import com.renvilia.fvpn.MainActivity;

public final class ProxyServiceConnection implements ServiceConnection {
    public final MainActivity activity;

    public ProxyServiceConnection(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onBindingDied(ComponentName componentName) {
        activity.runOnUiThread(new InitRunnable(this, 2));
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        IProxyService proxyService;
        if (binder == null) {
            proxyService = null;
        } else {
            // Use the local implementation when bound in-process, otherwise wrap the remote binder
            IInterface localInterface = binder.queryLocalInterface("com.renvilia.fvpn.IProxyService");
            // queryLocalInterface returns the stub object itself only when the service runs in
            // this process. Otherwise the binder is wrapped in a ProxyClient.
            if (localInterface != null && localInterface instanceof IProxyService) {
                proxyService = (IProxyService) localInterface;
            } else {
                ProxyClient client = new ProxyClient();
                client.remote = binder;
                proxyService = client;
            }
        }
        // Published even when it is null.
        MainActivity.proxyApi = proxyService;
        try {
            // activity.active stops a second registration. The exception is caught and only
            // printed, so the click and the init thread below still run.
            if (activity.active) {
                throw new IllegalStateException("ServiceCallback already registered!");
            }
            proxyService.registerCallback(activity.listener);
            activity.active = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.radioZn.performClick();
        // Unlike modes 1 and 2, mode 0 runs on a new background thread, not on the UI thread.
        new Thread(new InitRunnable(this, 0)).start();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        activity.runOnUiThread(new InitRunnable(this, 1));
    }
}
