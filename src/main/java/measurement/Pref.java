/*
 * Base of the typed preference fields: each keeps its key and reaches the file through
 * MeasurementPrefs on every access, so it works only after that file has been opened.
 */
package measurement;

import android.content.SharedPreferences;

/* One key of the measurement preferences. */
abstract class Pref {
    private final MeasurementPrefs prefs;
    final String key;

    Pref(MeasurementPrefs prefs, String key) {
        this.prefs = prefs;
        this.key = key;
    }

    SharedPreferences stored() {
        return prefs.getPreferences();
    }
}
