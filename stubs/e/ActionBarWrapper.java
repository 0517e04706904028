// Stand-in for AndroidX ActionBar: wraps the platform action bar.
package e;

import android.app.ActionBar;

public class ActionBarWrapper {
    private final ActionBar bar;

    public ActionBarWrapper(ActionBar bar) {
        this.bar = bar;
    }

    // Shows the up arrow.
    public void C(boolean on) {
        bar.setDisplayHomeAsUpEnabled(on);
    }
}
