/*
 * Loads the TRIGGERS flag; until it is called, reads of that flag give its default value.
 */
package com.google.android.gms.internal.measurement;

import measurement.MeasurementFlags;

/* Stand-in for loading the trigger flag from the remote flag service (see FeatureFlag.load). */
public final class TriggerFeature {
    public static void ensureLoaded() {
        MeasurementFlags.TRIGGERS.load();
    }
}
