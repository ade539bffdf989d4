/*
 * An AdStubBase whose isNoOp() returns true and whose applyConfig ignores the given configuration.
 */
package app.dispatch;

import com.google.android.gms.ads.internal.client.ClientConfig;

public final class NoOpAdStub extends AdStubBase {
    @Override
    public final boolean isNoOp() {
        return true;
    }

    @Override
    public final void applyConfig(ClientConfig config) {
    }
}
