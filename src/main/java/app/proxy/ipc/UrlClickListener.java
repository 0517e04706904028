/*
 * Opens the update's url when the update dialog's ok button is pressed. It reads url from the JSON
 * payload of the ResultRunnable that built the dialog and starts a view intent with it. A missing
 * url key shows an error toast instead of opening anything.
 */
package app.proxy.ipc;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public final class UrlClickListener implements DialogInterface.OnClickListener {
    public final ResultRunnable host;

    public UrlClickListener(ResultRunnable host) {
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            Uri content_url = Uri.parse(((JSONObject) host.payload).getString("url"));
            intent.setData(content_url);
            ((InitRunnable) host.source).owner.activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(((InitRunnable) host.source).owner.activity, "get url err:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
