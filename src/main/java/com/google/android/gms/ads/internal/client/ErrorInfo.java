/*
 * Immutable pair of an error code and a message, as passed to
 * AdEventForwarder.ErrorListener.onError.
 */
package com.google.android.gms.ads.internal.client;

/* The error handed to ad listeners. */
public final class ErrorInfo {
    public final int code;
    public final String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
