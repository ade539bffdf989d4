package measurement;

public final class StringPref {
    private final MeasurementPrefs prefs;
    private final String key;

    public StringPref(MeasurementPrefs prefs, String key) {
        this.prefs = prefs;
        this.key = key;
    }

    public String get() {
        return prefs.getPreferences().getString(key, null);
    }

    /* Setting null removes the key. */
    public void set(String value) {
        prefs.getPreferences().edit().putString(key, value).apply();
    }
}
