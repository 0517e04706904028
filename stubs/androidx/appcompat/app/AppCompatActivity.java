// Stand-in for AndroidX AppCompatActivity: the activity base; getSupportActionBar() gives its action bar.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Extends plain Activity, not AndroidX's FragmentActivity.
 */
public class AppCompatActivity extends Activity {
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
