// Stand-in for AndroidX ContextCompat: starts a foreground service.
package z;

import android.content.Context;
import android.content.Intent;

public class e_2 {
    public static void b(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
