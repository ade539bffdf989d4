/*
 * Immutable stamp of a boot-relative time in milliseconds and the MediaPeriodId it refers to.
 */
package com.google.android.gms.internal.ads;

public final class EventTime {
    public final long realtimeMs;
    public final MediaPeriodId periodId;

    public EventTime(long realtimeMs, MediaPeriodId periodId) {
        this.realtimeMs = realtimeMs;
        this.periodId = periodId;
    }
}
