/*
 * A boolean preference stored under one key. An absent key reads as false, and writes are
 * committed with apply.
 */
package measurement;

public final class BooleanPref extends Pref {
    public BooleanPref(MeasurementPrefs prefs, String key) {
        super(prefs, key);
    }

    public boolean get() {
        return stored().getBoolean(key, false);
    }

    public void set(boolean value) {
        stored().edit().putBoolean(key, value).apply();
    }
}
