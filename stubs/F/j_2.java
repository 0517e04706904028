// Stand-in for AndroidX AlertDialog.Builder: builds a platform AlertDialog from its params k.
package F;

import android.app.AlertDialog;
import android.content.Context;
import e.b_2;

public class j_2 {
    private final Context context;
    public final b_2 k = new b_2();

    public j_2(Context context) {
        this.context = context;
    }

    public AlertDialog a() {
        return new AlertDialog.Builder(context)
                .setTitle(k.e)
                .setIcon(k.c)
                .setPositiveButton(k.g, k.h)
                .setCancelable(k.i)
                .create();
    }
}
