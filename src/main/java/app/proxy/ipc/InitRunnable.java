/*
 * Runs the startup sequence against the proxy service and reports each outcome on the UI thread.
 * Kind 0 sleeps and blocks on binder calls, so it must run off the UI thread. It sets flags,
 * pre-initializes with the cache directory, waits for CDN addresses, then fetches update info and
 * the CDN list. Each result goes to a ResultRunnable, ToastRunnable or ErrorRunnable through
 * runOnUiThread. Kinds 1 and 2 show toasts for a disconnected service or a dead binding, so they
 * must run on the UI thread.
 */
package app.proxy.ipc;

import android.os.SystemClock;
import android.widget.Toast;

import com.renvilia.fvpn.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class InitRunnable implements Runnable {
    public final int kind;
    public final ProxyServiceConnection owner;

    public InitRunnable(ProxyServiceConnection owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MainActivity activity = owner.activity;
                try {
                    MainActivity.proxyApi.setFlags(false, false);
                    if (MainActivity.proxyApi.preInit(activity.cacheDir)) {
                        MainActivity.proxyApi.initDefaultCdnIp();
                        // Polls at most 10 times, 1 s apart, and stops once getCdnIplen exceeds 5,
                        // so the wait is at most about 10 s.
                        for (int i = 0; i < 10; i++) {
                            SystemClock.sleep(1000L);
                            if (MainActivity.proxyApi.getCdnIplen() > 5L) {
                                break;
                            }
                        }
                    } else {
                        // A false preInit only shows a toast. The flow still goes on to fetch
                        // update info and the CDN list.
                        activity.runOnUiThread(new ToastRunnable(this, 0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new ErrorRunnable(this, e, 0));
                    // Returning here skips both later fetches, so a failure in setup leaves the
                    // server list unfilled.
                    return;
                }
                try {
                    String updateInfo = MainActivity.proxyApi.getUpdateInfo();
                    // An empty string means no update and "fail" means the fetch failed. Anything
                    // else is parsed as a JSON object for the update dialog, and a parse error is
                    // only printed.
                    if (!updateInfo.equals("")) {
                        if (updateInfo.equals("fail")) {
                            activity.runOnUiThread(new ToastRunnable(this, 1));
                        } else {
                            try {
                                JSONObject content = new JSONObject(updateInfo);
                                activity.runOnUiThread(new ResultRunnable(this, content, 2));
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                    // The CDN list is fetched whatever the update info was. It is passed on as raw
                    // text and parsed by ResultRunnable kind 3.
                    String cdnlist = MainActivity.proxyApi.getCdnList();
                    activity.runOnUiThread(new ResultRunnable(this, cdnlist, 3));
                } catch (Exception e3) {
                    e3.printStackTrace();
                    activity.runOnUiThread(new ErrorRunnable(this, e3, 1));
                }
                break;
            case 1:
                Toast.makeText(this.owner.activity, "ServiceDisconnected", Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(this.owner.activity, "BindingDied", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
