package app.proxy.ipc;

import android.view.animation.DecelerateInterpolator;

import com.renvilia.fvpn.MainActivity;

public final class ActivityAnimator implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public ActivityAnimator(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Kind 0 only clears the splash flag. Other kinds fade, shrink and tilt one view after a
        // 600 ms delay while sliding the other into place.
        switch (kind) {
            case 0:
                activity.splashShowing = false;
                break;
            default:
                activity.launchLogo.animate().alpha(0f).scaleX(0.8f).scaleY(0.8f).rotation(10f).setDuration(400)
                        .setStartDelay(600).start();
                activity.contentContainer.animate().alpha(0.9f).translationY(0f).setInterpolator(new DecelerateInterpolator())
                        .setDuration(480).start();
                break;
        }
    }
}
