/*
 * One Runnable class serves two jobs chosen by kind, so activity must match it. Kind 23 needs a
 * MainActivity and either reflects a running tunnel on the toggle or starts VPN consent. Every
 * other kind treats activity as a ScrollView and scrolls it to the bottom.
 */
package common;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.RemoteException;
import android.view.View;
import android.widget.ScrollView;

import app.proxy.ipc.ResultRunnable;
import app.proxy.ipc.ViewAnimator;

import com.renvilia.fvpn.MainActivity;

/**
 * Work item selected by kind: 23 is MainActivity's connect click (run on a worker thread), 24
 * scrolls ViewLogActivity's ScrollView to its end.
 */
public final class ActivityHolder implements Runnable {
    public final int kind;
    public final Object activity;

    public ActivityHolder(int kind, Object target) {
        this.kind = kind;
        this.activity = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 23:
                MainActivity main = (MainActivity) activity;
                try {
                    // State 1 is READY: the tunnel is already up, so the toggle only shows it.
                    if (MainActivity.proxyApi.getState() == 1) {
                        main.handler.post(new ViewAnimator(1, this));
                        return;
                    }
                } catch (Exception e) {
                    // Only a RemoteException is shown to the user, through ResultRunnable kind 4;
                    // anything else is rethrown unchanged.
                    if (!(e instanceof RemoteException)) {
                        throw e;
                    }
                    main.handler.post(new ResultRunnable(this, e, 4));
                    return;
                }
                // Request 207 asks for VPN consent; once granted, onActivityResult starts the service.
                Intent consent = VpnService.prepare(main);
                if (consent != null) {
                    main.startActivityForResult(consent, 207);
                } else {
                    // With consent already held, the result path runs directly with RESULT_OK, so
                    // both branches start the service the same way.
                    main.onActivityResult(207, Activity.RESULT_OK, null);
                }
                break;
            default:
                ((ScrollView) activity).fullScroll(View.FOCUS_DOWN);
                break;
        }
    }
}
