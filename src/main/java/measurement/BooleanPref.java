package measurement;

public final class BooleanPref {
    private final MeasurementPrefs prefs;
    private final String key;

    public BooleanPref(MeasurementPrefs prefs, String key) {
        this.prefs = prefs;
        this.key = key;
    }

    public boolean get() {
        return prefs.getPreferences().getBoolean(key, false);
    }

    public void set(boolean value) {
        prefs.getPreferences().edit().putBoolean(key, value).apply();
    }
}
