/*
 * Reads and writes one string key of the measurement preferences; a missing key reads as null.
 */
package measurement;

public final class StringPref extends Pref {
    public StringPref(MeasurementPrefs prefs, String key) {
        super(prefs, key);
    }

    public String get() {
        return stored().getString(key, null);
    }

    /* Setting null removes the key. */
    public void set(String value) {
        stored().edit().putString(key, value).apply();
    }
}
