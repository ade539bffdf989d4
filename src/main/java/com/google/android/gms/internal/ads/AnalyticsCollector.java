/*
 * Fans player events out to listeners. createEventTime stamps an EventTime with the boot-relative
 * clock and a period id, and sendEvent hands that time, an event id and the payload to every
 * listener in the order they registered.
 */
package com.google.android.gms.internal.ads;

import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/* Hands player events to the registered analytics listeners. */
public final class AnalyticsCollector {
    public interface Listener {
        void onEvent(EventTime eventTime, int eventId, ListenerEvent event);
    }

    public static final class PeriodQueue {
        public MediaPeriodId readingPeriodId;
    }

    public final PeriodQueue periodQueue = new PeriodQueue();
    /**
     * Copy-on-write, so a listener added during sendEvent does not disturb the running loop, which
     * sees the list as it was when the loop began.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public EventTime createEventTime(MediaPeriodId periodId) {
        // elapsedRealtime counts from boot and keeps running in deep sleep, so event times stay
        // ordered even when the wall clock is changed.
        return new EventTime(SystemClock.elapsedRealtime(), periodId);
    }

    public void sendEvent(EventTime eventTime, int eventId, ListenerEvent event) {
        for (Listener listener : listeners) {
            listener.onEvent(eventTime, eventId, event);
        }
    }
}
