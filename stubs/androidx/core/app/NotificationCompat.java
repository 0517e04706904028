// Stand-in for AndroidX NotificationCompat.Builder and BigTextStyle: builds through the platform
// Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {
    public static class Builder {
        private final Context context;
        private final String channelId;
        private BigTextStyle style;
        // The caller sets icon and when here; setFlag() sets its flag bits.
        public final Notification mNotification = new Notification();
        public CharSequence mContentTitle;
        public CharSequence mContentText;
        public PendingIntent mContentIntent;
        public int mPriority;
        public String mCategory;
        // Show the time (setShowWhen): set next to `when` in ProxyService; on by default as on the platform.
        public boolean mShowWhen = true;

        public Builder(Context context, String channelId) {
            this.context = context;
            this.channelId = channelId;
        }

        public static CharSequence limitCharSequenceLength(CharSequence text) {
            return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
        }

        public void setFlag(int flag, boolean on) {
            mNotification.flags = on ? mNotification.flags | flag : mNotification.flags & ~flag;
        }

        public void setStyle(BigTextStyle style) {
            this.style = style;
        }

        public Notification build() {
            // Copies only these fields, the flags and the big text onto the platform builder;
            // AndroidX's build() also carries actions, sound, extras and more.
            Notification.Builder builder = new Notification.Builder(context, channelId)
                    .setSmallIcon(mNotification.icon)
                    .setWhen(mNotification.when)
                    .setShowWhen(mShowWhen)
                    .setContentTitle(mContentTitle)
                    .setContentText(mContentText)
                    .setContentIntent(mContentIntent)
                    .setPriority(mPriority)
                    .setCategory(mCategory);
            if (style != null) {
                builder.setStyle(new Notification.BigTextStyle().bigText(style.mBigText));
            }
            Notification n = builder.build();
            n.flags |= mNotification.flags;
            return n;
        }
    }

    // mBigText is the big text.
    public static class BigTextStyle {
        public CharSequence mBigText;
    }
}
