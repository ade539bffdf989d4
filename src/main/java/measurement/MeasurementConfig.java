/*
 * Reads settings for the core: boolean manifest metadata as three states, consent defaults derived
 * from it, the debug app property (read once, at construction) and feature flags.
 */
package measurement;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemProperties;

/* Measurement settings: the application's manifest metadata, the debug app property and the feature flags. */
public final class MeasurementConfig {
    static final String COLLECTION_ENABLED = "google_analytics_collection_enabled";
    private final Context context;
    public final String packageOverride;

    public MeasurementConfig(Context context) {
        this.context = context;
        packageOverride = SystemProperties.get("debug.firebase.analytics.app", "");
    }

    public Boolean getBoolean(String key) {
        Bundle metaData = context.getApplicationInfo().metaData;
        // null means the key is absent, which is distinct from false; a non-boolean value under
        // the key reads as false.
        return metaData == null || !metaData.containsKey(key) ? null : metaData.getBoolean(key);
    }

    public ConsentValue getConsentValue(String key) {
        return ConsentValue.of(getBoolean(key));
    }

    public boolean hasCollectionOverride() {
        return getBoolean(COLLECTION_ENABLED) != null;
    }

    /* This core always runs in the app; the in-process service has an engine of its own. */
    public boolean isServiceSide() {
        // Always false, so MeasurementCore.canUpload depends on the restricted-package check or on
        // the receiver and job service.
        return false;
    }

    public boolean isEnabled(String appId, FeatureFlag<Boolean> flag) {
        // appId is not consulted; only the flag's current value counts.
        return flag.get();
    }
}
