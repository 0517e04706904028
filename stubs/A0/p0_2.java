// Stand-in for AndroidX SplashScreen (before API 31): the starting window is the splash.
package A0;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

public class p0_2 {
    protected final Activity activity;

    public p0_2(Activity activity) {
        this.activity = activity;
    }

    // Before API 31 the system's starting window (the theme's window background) is the splash,
    // shown until the first frame is drawn: nothing to add.
    public void A() {
    }

    // Holds the first frame, and so the splash, while the condition holds.
    public void O(KeepOnScreenCondition condition) {
        View content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (condition.shouldKeepOnScreen()) {
                    return false;
                }
                content.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }
}
