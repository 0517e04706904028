// Stand-in for AndroidX ContextCompat: starts a foreground service.
package androidx.core.content;

import android.content.Context;
import android.content.Intent;

public class ContextCompat {
    public static void startForegroundService(Context context, Intent intent) {
        // Skips AndroidX's startService fallback below API 26.
        context.startForegroundService(intent);
    }
}
