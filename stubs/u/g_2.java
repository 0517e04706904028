// Stand-in for AndroidX NotificationCompat.BigTextStyle: b is the big text.
package u;

public class g_2 {
    public CharSequence b;
}
