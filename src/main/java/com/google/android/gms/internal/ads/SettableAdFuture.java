/*
 * A CompletableFuture with set and setException names. Each returns true only for the call that
 * actually completes the future; later calls return false.
 */
package com.google.android.gms.internal.ads;

import java.util.concurrent.CompletableFuture;

/* A future that someone sets with a value or an exception. */
public final class SettableAdFuture<V> extends CompletableFuture<V> {
    public boolean set(V value) {
        return complete(value);
    }

    public boolean setException(Throwable t) {
        return completeExceptionally(t);
    }
}
