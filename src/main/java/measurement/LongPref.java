/*
 * A long preference stored under one key, where an absent key reads as 0.
 */
package measurement;

public final class LongPref extends Pref {
    public LongPref(MeasurementPrefs prefs, String key) {
        super(prefs, key);
    }

    public long get() {
        return stored().getLong(key, 0L);
    }

    public void set(long value) {
        stored().edit().putLong(key, value).apply();
    }
}
