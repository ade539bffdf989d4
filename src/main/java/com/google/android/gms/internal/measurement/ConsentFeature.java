/*
 * Loads the consent-values and consent-source-tracking flags. Until this runs, reads of those
 * flags return each flag's default.
 */
package com.google.android.gms.internal.measurement;

import measurement.MeasurementFlags;

/* Stand-in for loading the consent flags from the remote flag service (see FeatureFlag.load). */
public final class ConsentFeature {
    public static void ensureLoaded() {
        MeasurementFlags.CONSENT_VALUES.load();
        MeasurementFlags.CONSENT_SOURCE_TRACKING.load();
    }
}
