/*
 * Holds its owning PlayerImpl, through which that player's AnalyticsCollector can be reached.
 */
package com.google.android.gms.internal.ads;

public final class AdPlayerListener {
    public final PlayerImpl owner;

    public AdPlayerListener(PlayerImpl owner) {
        this.owner = owner;
    }
}
