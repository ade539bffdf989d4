/*
 * Each supplier.get() builds a new TcfFeatureFlags; the instances hold no state of their own.
 */
package com.google.android.gms.internal.measurement;

import java.util.function.Supplier;

/* Stand-in for the remote flag service's TCF flags (see FeatureFlag.load). */
public final class TcfFeature {
    public static final Supplier<TcfFeatureFlags> supplier = TcfFeatureFlags::new;
}
