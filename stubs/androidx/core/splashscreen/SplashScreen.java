// Stand-in for AndroidX SplashScreen: Impl before API 31 (the starting window is the splash), Impl31
// on the platform's SplashScreen, and the keep-on-screen condition.
package androidx.core.splashscreen;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.window.SplashScreenView;

public final class SplashScreen {
    private SplashScreen() {
    }

    public interface KeepOnScreenCondition {
        boolean shouldKeepOnScreen();
    }

    public static class Impl {
        protected final Activity activity;

        public Impl(Activity activity) {
            this.activity = activity;
        }

        // Before API 31 the system's starting window (the theme's window background) is the splash,
        // shown until the first frame is drawn: nothing to add.
        public void install() {
        }

        // Holds the first frame, and so the splash, while the condition holds.
        public void setKeepOnScreenCondition(KeepOnScreenCondition condition) {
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

    public static class Impl31 extends Impl {
        public Impl31(Activity activity) {
            super(activity);
        }

        // The app takes over the platform splash's exit: its view is removed once handed over.
        @Override
        public void install() {
            // Removes the splash view as soon as it exits. AndroidX's install() also applies the
            // post-splash theme, which neither install() here does.
            activity.getSplashScreen().setOnExitAnimationListener(SplashScreenView::remove);
        }
    }
}
