/*
 * Each typed accessor reads straight from prefs and writes with apply, so this object caches no
 * value. isSessionTimedOut compares a caller-supplied time with the stored last activity, and both
 * must be in the same milliseconds.
 */
package measurement;

import android.content.SharedPreferences;

/** The session values kept in shared preferences. */
public class SessionPreferences extends MeasurementComponent {

    /** A session ends after thirty minutes without activity. */
    public static final long SESSION_TIMEOUT_MS = 30 * 60 * 1000L;

    private final SharedPreferences prefs;

    public final LongPreference lastActivityTime = new LongPreference("last_activity_time");
    public final LongPreference sessionId = new LongPreference("session_id");
    public final BooleanPreference startNewSession = new BooleanPreference("start_new_session");
    public final StringPreference firstReferrer = new StringPreference("first_referrer");

    public SessionPreferences(AppMeasurementContext context, SharedPreferences prefs) {
        super(context);
        this.prefs = prefs;
    }

    /** True when more than the timeout has passed since the last activity. */
    public boolean isSessionTimedOut(long now) {
        // Example: last activity 1,000,000 and now 2,800,001 differ by 1,800,001, more than
        // 1,800,000, so the session has timed out; exactly 1,800,000 apart has not. An unset time
        // reads 0, so almost any now times out.
        return now - lastActivityTime.get() > SESSION_TIMEOUT_MS;
    }

    public final class LongPreference {
        private final String key;

        LongPreference(String key) {
            this.key = key;
        }

        public long get() {
            return prefs.getLong(key, 0L);
        }

        public void set(long value) {
            // apply writes to disk in the background, yet a get right after already sees the new
            // value.
            prefs.edit().putLong(key, value).apply();
        }
    }

    public final class BooleanPreference {
        private final String key;

        BooleanPreference(String key) {
            this.key = key;
        }

        public boolean get() {
            return prefs.getBoolean(key, false);
        }

        public void set(boolean value) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public final class StringPreference {
        private final String key;

        StringPreference(String key) {
            this.key = key;
        }

        public String get() {
            // null when the key was never written.
            return prefs.getString(key, null);
        }

        public void set(String value) {
            prefs.edit().putString(key, value).apply();
        }
    }
}
