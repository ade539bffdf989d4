/*
 * Wraps one ViewGroup in a final field that is fixed when the host is built.
 */
package app.dispatch;

import android.view.ViewGroup;

/* Holds the container that ad views are added to. */
public final class AdViewHost {
    public final ViewGroup container;

    public AdViewHost(ViewGroup container) {
        this.container = container;
    }
}
