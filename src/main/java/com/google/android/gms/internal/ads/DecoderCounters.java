package com.google.android.gms.internal.ads;

/* Nothing in it is read here; it is only passed on. */
public final class DecoderCounters {
}
