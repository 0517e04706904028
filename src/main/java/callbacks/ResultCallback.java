/*
 * shouldKeepOnScreen ignores kind and always casts target to MainActivity, so the splash stays
 * until that activity clears splashShowing; any other target type throws ClassCastException.
 */
package callbacks;

import androidx.core.splashscreen.SplashScreen;

import com.renvilia.fvpn.MainActivity;

/**
 * Condition selected by kind. Kind 2 keeps the splash screen up while MainActivity.splashShowing.
 */
public final class ResultCallback implements SplashScreen.KeepOnScreenCondition {
    public final int kind;
    public final Object target;

    public ResultCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean shouldKeepOnScreen() {
        return ((MainActivity) target).splashShowing;
    }
}
