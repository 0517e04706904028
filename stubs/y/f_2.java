// Stand-in for AndroidX NotificationCompat.Builder: builds through the platform Notification.Builder.
package y;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import u.g_2;

public class f_2 {
    private final Context context;
    private final String channelId;
    private g_2 style;
    // The caller sets icon and when here; c() sets its flag bits.
    public final Notification p = new Notification();
    public CharSequence e;
    public CharSequence f;
    public PendingIntent g;
    public int h;
    public String l;
    // Show the time (setShowWhen): set next to `when` in ProxyService; on by default as on the platform.
    public boolean i = true;

    public f_2(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public static CharSequence b(CharSequence text) {
        return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
    }

    public void c(int flag, boolean on) {
        p.flags = on ? p.flags | flag : p.flags & ~flag;
    }

    public void d(g_2 style) {
        this.style = style;
    }

    public Notification a() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(p.icon)
                .setWhen(p.when)
                .setShowWhen(i)
                .setContentTitle(e)
                .setContentText(f)
                .setContentIntent(g)
                .setPriority(h)
                .setCategory(l);
        if (style != null) {
            builder.setStyle(new Notification.BigTextStyle().bigText(style.b));
        }
        Notification n = builder.build();
        n.flags |= p.flags;
        return n;
    }
}
