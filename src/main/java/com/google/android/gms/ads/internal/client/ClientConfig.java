package com.google.android.gms.ads.internal.client;

/* An ad client's configuration. */
public final class ClientConfig {
}
