/*
 * Keeps a fixed reference to one AdWebView that serves as its event sink.
 */
package com.google.android.gms.internal.ads;

public final class ActiveViewTracker {
    public final AdWebView eventSink;

    public ActiveViewTracker(AdWebView eventSink) {
        this.eventSink = eventSink;
    }
}
