/*
 * Handles a server chosen in the spinner. Unless a change is already running, it marks one as
 * running, saves the chosen entry's id to a file and starts a ConnectTask on a new thread. All the
 * state it reads and writes lives on the activity, reached through the ResultRunnable's
 * InitRunnable source.
 */
package app.proxy.ipc;

import tasks.ConnectTask;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import callavel.CdnInfo;

public final class ServerSelectListener implements AdapterView.OnItemSelectedListener {
    public final ResultRunnable parent;
    public final Spinner spinner;

    public ServerSelectListener(ResultRunnable parent, Spinner spinner) {
        this.parent = parent;
        this.spinner = spinner;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ResultRunnable self = this.parent;
        // changingServer latches on a selection. Until ConnectTask clears it, later selections only
        // show a toast.
        if (((InitRunnable) self.source).owner.activity.changingServer) {
            Toast.makeText(((InitRunnable) self.source).owner.activity, "changing", Toast.LENGTH_SHORT).show();
        } else {
            ((InitRunnable) self.source).owner.activity.changingServer = true;
            // position indexes entries, which ResultRunnable filled in the same order as the
            // spinner's labels.
            CdnInfo cdnInfo = ((CdnInfo) ((InitRunnable) self.source).owner.activity.entries.get(position));
            try {
                // The chosen id is written to serverId in the cache directory. Write failures are
                // printed and the connection still starts.
                File fd = new File(((InitRunnable) self.source).owner.activity.cacheDir, "serverId");
                try (FileOutputStream stream = new FileOutputStream(fd)) {
                    // getBytes uses the platform default charset, and the file is overwritten on
                    // each selection.
                    stream.write(cdnInfo.getId().getBytes());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Connecting runs off the UI thread. The task gets the spinner and position along with
            // the chosen entry.
            new Thread(new ConnectTask(((InitRunnable) self.source).owner.activity, cdnInfo, this.spinner, position)).start();
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
