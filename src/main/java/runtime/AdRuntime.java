/*
 * Keeps ad-side state in one static instance: PrefsHolder opens the ad_prefs file on initialize,
 * and Prefs reads the stored app settings JSON from it as a Snapshot. initialize must run before
 * getPrefs returns anything but null.
 */
package runtime;

import android.content.Context;
import android.content.SharedPreferences;

/* The ad side's process-wide state. */
public final class AdRuntime {
    public static final String PREFS_FILE = "ad_prefs";
    public static final String SETTINGS_KEY = "app_settings_json";
    public static final AdRuntime instance = new AdRuntime();

    public final PrefsHolder prefsHolder = new PrefsHolder();

    public static final class PrefsHolder {
        private Prefs prefs;

        public void initialize(Context context) {
            // Each call replaces the Prefs with a new one over the same file.
            prefs = new Prefs(context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE));
        }

        public Prefs getPrefs() {
            return prefs;
        }
    }

    public static final class Prefs {
        private final SharedPreferences preferences;

        Prefs(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        /* The stored app settings; value is null when none are stored. */
        public Snapshot getSnapshot() {
            // Reads the file on every call, so a value committed after initialize is still seen.
            return new Snapshot(preferences.getString(SETTINGS_KEY, null));
        }
    }

    public static final class Snapshot {
        public final String value;

        Snapshot(String value) {
            this.value = value;
        }
    }
}
