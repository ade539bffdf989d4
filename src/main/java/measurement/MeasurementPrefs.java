/*
 * Gives the measurement code typed access to one private SharedPreferences file. The Pref fields
 * name its keys, and the methods read and write consent, DMA consent and the enabled setting. The
 * file is opened in onInitialize, so every accessor and every Pref needs that call first; until
 * then preferences is null. The app's default preferences file is reached separately, for the
 * IABTCF_ keys.
 */
package measurement;

import android.content.Context;
import android.content.SharedPreferences;

/* The measurement settings kept in their own SharedPreferences file. */
public final class MeasurementPrefs extends Component {
    /**
     * Null until onInitialize runs; Pref.stored reads it through getPreferences on every use.
     */
    public SharedPreferences preferences;
    public final LongPref firstOpen = new LongPref(this, "first_open_time");
    public final StringPref instanceId = new StringPref(this, "app_instance_id");
    public final StringPref rollouts = new StringPref(this, "feature_rollouts");
    public final StringPref adPersonalization = new StringPref(this, "allow_personalized_ads");
    public final BundlePref sessionData = new BundlePref(this, "session_data");
    public final BundlePref defaultParams = new BundlePref(this, "default_event_parameters");
    public final BundlePref pendingParams = new BundlePref(this, "pending_parameters");
    public final BooleanPref initComplete = new BooleanPref(this, "init_complete");

    public MeasurementPrefs(MeasurementCore core) {
        super(core);
        // Counts this component on the core as it is built.
        core.componentCount++;
    }

    @Override
    public void onInitialize() {
        preferences = getContext().getSharedPreferences("measurement_prefs", Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /* The app's default preferences, where consent tools write the IABTCF_ keys. */
    public SharedPreferences getDefaultPreferences() {
        return getContext().getSharedPreferences(getContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public ConsentSettings getConsent() {
        // When no source is stored, the source defaults to 100.
        return new ConsentSettings(ConsentSettings.parse(preferences.getString("consent_settings", "")), preferences.getInt("consent_source", 100));
    }

    public boolean canSetConsent(int source) {
        // Compares the caller's source with the stored source; the rule itself lives in
        // ConsentSettings.canOverride.
        return ConsentSettings.canOverride(source, getConsent().source);
    }

    void setConsent(ConsentSettings consent) {
        // The settings and their source go through one editor and one apply, so they are written
        // together.
        preferences.edit().putString("consent_settings", consent.toString()).putInt("consent_source", consent.source).apply();
    }

    public DmaConsent getDmaConsent() {
        return new DmaConsent(ConsentSettings.parse(preferences.getString("dma_consent_settings", "")), preferences.getInt("dma_consent_source", 100), null, null);
    }

    void setDmaConsent(DmaConsent consent) {
        preferences.edit().putString("dma_consent_settings", consent.toString()).putInt("dma_consent_source", consent.source).apply();
    }

    public Boolean getMeasurementEnabled() {
        // Tri-state: null means never set, so callers can tell an explicit true from no setting;
        // the default true is never used because contains is checked first.
        return preferences.contains("measurement_enabled") ? preferences.getBoolean("measurement_enabled", true) : null;
    }

    /**
     * Null removes the key, so getMeasurementEnabled then returns null again rather than false.
     */
    public void setMeasurementEnabled(Boolean enabled) {
        SharedPreferences.Editor editor = preferences.edit();
        (enabled == null ? editor.remove("measurement_enabled") : editor.putBoolean("measurement_enabled", enabled)).apply();
    }

    public void setDeferredCollection(boolean deferred) {
        preferences.edit().putBoolean("deferred_analytics_collection", deferred).apply();
    }
}
