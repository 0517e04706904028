/*
 * Lets broadcasts control ProxyService: the action is matched against two string resources, and
 * exit shuts the tunnel down before stopping the service. onReceive never reads kind.
 */
package common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvilia.fvpn.ProxyService;
import com.renvilia.fvpn.R;

/**
 * Receiver selected by kind. Kind 2 serves ProxyService: stop_service shuts the tunnel down,
 * exit_service also stops the service.
 */
public final class ControlBroadcastReceiver extends BroadcastReceiver {
    public final int kind;
    public final ProxyService service;

    public ControlBroadcastReceiver(int kind, ProxyService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The resource string is the receiver of equals, so an intent with no action simply
        // matches neither branch.
        if (service.getString(R.string.stop_service).equals(action)) {
            service.shutdown();
        } else if (service.getString(R.string.exit_service).equals(action)) {
            service.shutdown();
            service.stopSelf();
        }
    }
}
