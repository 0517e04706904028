/*
 * Turns results of background work into UI and runs on the UI thread. source is the Runnable that
 * posted it and is cast according to kind. Kinds 0 and 1 use a ConnectTask for failure toasts.
 * Kind 2 uses an InitRunnable for the update dialog, and kind 3 uses one for the server list. Any
 * other kind expects an ActivityHolder for a getState failure. A source or payload of the wrong
 * type for its kind throws ClassCastException. Kind 3 fills the activity's entries and labels,
 * binds the spinner, measures latency on a worker thread and installs the selection listener.
 */
package app.proxy.ipc;

import common.ActivityHolder;
import tasks.ConnectTask;

import android.os.RemoteException;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;

import com.renvilia.fvpn.MainActivity;
import com.renvilia.fvpn.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callavel.CdnInfo;

/**
 * Reports the outcome of activity actions (toasts, update dialog, server list).
 */
public final class ResultRunnable implements Runnable {
    public final int kind;
    public final Runnable source;
    /**
     * Its type depends on kind: a String, a RemoteException, a JSONObject or JSON array text.
     */
    public final Object payload;

    public ResultRunnable(Runnable source, Object payload, int kind) {
        this.kind = kind;
        this.source = source;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Toast.makeText(((ConnectTask) source).activity, "fail:" + ((String) payload), Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(((ConnectTask) source).activity, "fail(restart app):" + (((RemoteException) payload).getMessage()), Toast.LENGTH_LONG).show();
                break;
            case 2:
                JSONObject result = (JSONObject) payload;
                try {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(((InitRunnable) source).owner.activity);
                    AlertController.AlertParams params = dialogBuilder.P;
                    // The title is "new version" followed directly by the value, so "2.1" gives
                    // "new version2.1". A missing key throws JSONException, and the dialog is then
                    // skipped.
                    params.mTitle = "new version" + result.getString("version");
                    params.mIconId = R.drawable.fvpn_96;
                    try {
                        if (result.getString("force").equals("1")) {
                        }
                    } catch (Exception e) {
                    }
                    UrlClickListener l = new UrlClickListener(this);
                    params.mPositiveButtonText = "ok";
                    params.mPositiveButtonListener = l;
                    // The dialog is not cancelable, so it closes only through the ok button. That
                    // button opens the url from the same payload.
                    params.mCancelable = false;
                    dialogBuilder.create().show();
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                break;
            case 3:
                // Entries and labels are inserted at the same index i. For empty lists they append
                // in JSON order, so spinner positions line up with entries.
                Spinner mSpinner = ((InitRunnable) source).owner.activity.findViewById(R.id.spinnerServers);
                try {
                    // Each element must be an object with string fields cdn, id, name, url and
                    // host. A missing field or a non-object element aborts the loop and leaves the
                    // spinner without an adapter or listener. Entries added before the failure are
                    // kept.
                    JSONArray list = new JSONArray((String) payload);
                    for (int i = 0; i < list.length(); ++i) {
                        JSONObject json_data = (JSONObject) list.get(i);
                        CdnInfo cinfo = new CdnInfo();
                        cinfo.setCdn(json_data.getString("cdn"));
                        cinfo.setId(json_data.getString("id"));
                        cinfo.setName(json_data.getString("name"));
                        cinfo.setUrl(json_data.getString("url"));
                        cinfo.setHost(json_data.getString("host"));
                        ((InitRunnable) source).owner.activity.entries.add(i, cinfo);
                        ((InitRunnable) source).owner.activity.entryLabels.add(i, cinfo.getName());
                    }
                    // The adapter wraps entryLabels itself, so later set calls on that list appear
                    // after notifyDataSetChanged.
                    ArrayAdapter<String> ada = new ArrayAdapter(((InitRunnable) source).owner.activity, R.layout.support_simple_spinner_dropdown_item, ((InitRunnable) source).owner.activity.entryLabels);
                    mSpinner.setAdapter(ada);
                    ((InitRunnable) source).owner.activity.splashShowing = false;
                    // Results are keyed by cdn, or by url when cdn is 2, 7 or 8. Servers sharing a
                    // key are measured once and reuse the first result. Only the worker thread
                    // reads or writes this map.
                    HashMap<String, String> DelayResultMap = new HashMap();
                    MainActivity activity = ((InitRunnable) source).owner.activity;
                    // The latency calls block, so they run on a worker thread; each label is set
                    // back on the UI thread.
                    new Thread(() -> {
                        try {
                            for (int i = 0; i < activity.entries.size(); ++i) {
                                CdnInfo cinfo1 = (CdnInfo) activity.entries.get(i);
                                String delayKey = cinfo1.getCdn();
                                if (cinfo1.getCdn().equals("2") || cinfo1.getCdn().equals("7") || cinfo1.getCdn().equals("8")) {
                                    delayKey = cinfo1.getUrl();
                                }
                                if (!DelayResultMap.containsKey(delayKey)) {
                                    try {
                                        long timeCost = MainActivity.proxyApi.measureLatency(cinfo1.getName(), cinfo1.getUrl(), cinfo1.getCdn());
                                        // -1 becomes "timeout" and any other value becomes its
                                        // number plus "ms", so 120 gives "120ms". A
                                        // RemoteException stores " --".
                                        if (timeCost == -1L) {
                                            DelayResultMap.put(delayKey, "timeout");
                                        } else {
                                            DelayResultMap.put(delayKey, Long.toString(timeCost) + "ms");
                                        }
                                    } catch (RemoteException e) {
                                        DelayResultMap.put(delayKey, " --");
                                    }
                                }
                                // index and label are copied into locals so the UI-thread lambda
                                // keeps this iteration's values, such as "Tokyo 120ms" for entry
                                // i.
                                int index = i;
                                String label = cinfo1.getName() + " " + DelayResultMap.get(delayKey);
                                activity.runOnUiThread(() -> {
                                    activity.entryLabels.set(index, label);
                                    ada.notifyDataSetChanged();
                                });
                            }
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }).start();
                    // The listener is attached at once, so the first selection does not wait for
                    // the measurements.
                    mSpinner.setOnItemSelectedListener(new ServerSelectListener(this, mSpinner));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                break;
            default:
                // For this kind, source must be an ActivityHolder whose activity is a
                // MainActivity, and payload a RemoteException.
                Toast.makeText((MainActivity) ((ActivityHolder) source).activity, "getState:" + (((RemoteException) payload).getMessage()), Toast.LENGTH_LONG).show();
                break;
        }
    }
}
