/*
 * Abstract base for ad stubs that report whether they do nothing and accept a ClientConfig.
 */
package app.dispatch;

import com.google.android.gms.ads.internal.client.ClientConfig;

public abstract class AdStubBase {
    public abstract boolean isNoOp();

    public abstract void applyConfig(ClientConfig config);
}
