/*
 * Immutable event payload: its EventTime, a type code, and DecoderCounters that are carried along
 * without being read.
 */
package com.google.android.gms.internal.ads;

public final class ListenerEvent {
    public final EventTime eventTime;
    public final int type;
    public final DecoderCounters counters;

    public ListenerEvent(EventTime eventTime, int type, DecoderCounters counters) {
        this.eventTime = eventTime;
        this.type = type;
        this.counters = counters;
    }
}
