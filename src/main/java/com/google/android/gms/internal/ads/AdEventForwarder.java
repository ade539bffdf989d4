/*
 * Wraps the caller's ErrorListener in a Delegate that is built once, in the constructor. Errors
 * reach the listener as delegate.listener.onError(ErrorInfo).
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.internal.client.ErrorInfo;

/* Forwards ad events to the caller's listener. */
public final class AdEventForwarder {
    public interface ErrorListener {
        void onError(ErrorInfo error);
    }

    public static final class Delegate {
        public final ErrorListener listener;

        /**
         * Package-private, so only code in this package, such as the forwarder's constructor, can
         * create one.
         */
        Delegate(ErrorListener listener) {
            this.listener = listener;
        }
    }

    public final Delegate delegate;

    public AdEventForwarder(ErrorListener listener) {
        this.delegate = new Delegate(listener);
    }
}
