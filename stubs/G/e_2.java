// Stand-in for AndroidX SplashScreen on API 31+: the platform's SplashScreen.
package G;

import A0.p0_2;
import android.app.Activity;
import android.window.SplashScreenView;

public class e_2 extends p0_2 {
    public e_2(Activity activity) {
        super(activity);
    }

    // The app takes over the platform splash's exit: its view is removed once handed over.
    @Override
    public void A() {
        activity.getSplashScreen().setOnExitAnimationListener(SplashScreenView::remove);
    }
}
