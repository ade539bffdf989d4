/*
 * Owns one AdPlayer, created with it and held in a final field.
 */
package com.google.android.gms.internal.ads;

public final class PlayerImpl {
    public final AdPlayer player = new AdPlayer();
}
