/*
 * ensureLoaded loads the static TCF_DATA flag, so every instance updates the same shared flag.
 */
package com.google.android.gms.internal.measurement;

import measurement.MeasurementFlags;

/* Stand-in for loading the TCF flag from the remote flag service (see FeatureFlag.load). */
public final class TcfFeatureFlags {
    public void ensureLoaded() {
        MeasurementFlags.TCF_DATA.load();
    }
}
