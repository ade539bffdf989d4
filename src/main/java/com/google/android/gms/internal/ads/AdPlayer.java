/*
 * Each player owns one AnalyticsCollector, created with it and never replaced.
 */
package com.google.android.gms.internal.ads;

public final class AdPlayer {
    public final AnalyticsCollector analyticsCollector = new AnalyticsCollector();
}
