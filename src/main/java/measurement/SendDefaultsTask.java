/*
 * Carries one setDefaultEventParameters call to the client's current service, logging instead of
 * throwing when there is no service or the call fails.
 */
package measurement;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.AppMetadata;

/* Sends the default event params to the service; null clears them. */
public final class SendDefaultsTask implements Runnable {
    private final ServiceClient client;
    private final AppMetadata app;
    private final Bundle params;

    public SendDefaultsTask(ServiceClient client, AppMetadata app, Bundle params) {
        this.client = client;
        this.app = app;
        this.params = params;
    }

    @Override
    public void run() {
        // Read once into a local, so a disconnect between the check and the call cannot null it
        // underneath.
        MeasurementService service = client.service;
        if (service == null) {
            client.getLog().error.log("Failed to send default event parameters to service");
            return;
        }
        try {
            service.setDefaultEventParameters(params, app);
        } catch (RemoteException e) {
            // The RemoteException is logged with the message and the task ends; nothing is
            // retried.
            client.getLog().error.logValue(e, "Failed to send default event parameters to service");
        }
    }
}
