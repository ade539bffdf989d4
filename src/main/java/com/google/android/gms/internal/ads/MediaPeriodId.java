package com.google.android.gms.internal.ads;

/* Only its identity is used here. */
public final class MediaPeriodId {
}
