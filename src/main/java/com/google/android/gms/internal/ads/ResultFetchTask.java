/*
 * Fetches the app's default event parameters from the client's MeasurementService, overlays the
 * given params and publishes the result through the shared AtomicReference. Its finally block
 * wakes every thread waiting on that reference in all cases: on success, on a missing service and
 * on a remote failure. A waiter therefore returns at once instead of running out its timeout.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.AppMetadata;

import measurement.MeasurementService;
import measurement.ServiceClient;

import java.util.concurrent.atomic.AtomicReference;

/* Sets the reference to the service's params for the app merged with the given ones, then wakes its waiters. */
public final class ResultFetchTask implements Runnable {
    private final ServiceClient client;
    private final AtomicReference<Bundle> result;
    private final AppMetadata app;
    private final Bundle params;

    public ResultFetchTask(ServiceClient client, AtomicReference<Bundle> result, AppMetadata app, Bundle params) {
        this.client = client;
        this.result = result;
        this.app = app;
        this.params = params;
    }

    @Override
    public void run() {
        try {
            // Read once into a local so that the null check and the remote call use the same
            // service object.
            MeasurementService service = client.service;
            if (service == null) {
                client.getLog().error.log("Failed to get params; not connected to service");
                // Returns without setting the reference, so waiters see whatever it held before,
                // which is null if nothing was set.
                return;
            }
            Bundle merged = service.getDefaultEventParameters(app);
            // putAll runs after the defaults are fetched, so a key present in both takes the given
            // value; for example, defaults {a=1, b=2} with params {b=3} give {a=1, b=3}.
            merged.putAll(params);
            result.set(merged);
        } catch (RemoteException e) {
            client.getLog().error.logValue(e, "Failed to get params from service");
        } finally {
            // notifyAll requires holding the reference's monitor; without this synchronized block
            // it would throw IllegalMonitorStateException.
            synchronized (result) {
                result.notifyAll();
            }
        }
    }
}
