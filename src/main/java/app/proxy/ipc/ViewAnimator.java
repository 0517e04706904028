/*
 * Runs a small UI action chosen by kind. Kind 0 springs a View back to full size over 180 ms with
 * an overshoot. Any other kind calls updateButtonState(2) on the MainActivity held by an
 * ActivityHolder target.
 */
package app.proxy.ipc;

import common.ActivityHolder;

import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.renvilia.fvpn.MainActivity;

public final class ViewAnimator implements Runnable {
    public final int kind;
    public final Object target;

    public ViewAnimator(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                View v = (View) target;
                v.animate().scaleX(1f).scaleY(1f).setDuration(180).setInterpolator(new OvershootInterpolator(2f)).start();
                break;
            default:
                ((MainActivity) ((ActivityHolder) target).activity).updateButtonState(2);
                break;
        }
    }
}
