package measurement;

public final class LongPref {
    private final MeasurementPrefs prefs;
    private final String key;

    public LongPref(MeasurementPrefs prefs, String key) {
        this.prefs = prefs;
        this.key = key;
    }

    public long get() {
        return prefs.getPreferences().getLong(key, 0L);
    }

    public void set(long value) {
        prefs.getPreferences().edit().putLong(key, value).apply();
    }
}
