// Stand-in for AndroidX AppCompatActivity: the activity base; i() gives its action bar.
package e;

import android.app.ActionBar;
import android.app.Activity;

public class g_2 extends Activity {
    public ActionBarWrapper i() {
        ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBarWrapper(bar);
    }
}
