/*
 * Immutable holder of an origin string and an extras Bundle. The Bundle reference is kept as
 * given, not copied.
 */
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

/* What the app hands in when it starts measurement. */
public final class InitParams {
    public final String origin;
    public final Bundle extras;

    public InitParams(String origin, Bundle extras) {
        this.origin = origin;
        this.extras = extras;
    }
}
