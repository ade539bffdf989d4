/*
 * Requests the app's params from the core's worker and blocks this thread for at most WAIT_MILLIS
 * while waiting for them.
 */
package jobs;

import android.os.Bundle;

import app.dispatch.TaskRunnable;
import measurement.MeasurementApi;

import java.util.concurrent.atomic.AtomicReference;

/* Runs on its own thread: asks the worker for the app's params (type 8), waits for them and logs them. */
public final class ApiJob implements Runnable {
    static final long WAIT_MILLIS = 10_000L;
    private final MeasurementApi api;
    private final int type;

    public ApiJob(MeasurementApi api, int type) {
        this.api = api;
        this.type = type;
    }

    @Override
    public void run() {
        AtomicReference<Bundle> params = new AtomicReference<>();
        // The task is posted while this thread holds the reference's lock. A notify on the
        // reference from the worker therefore cannot happen until wait releases that lock, so the
        // wake-up is not lost.
        synchronized (params) {
            api.core.scheduler.post(new TaskRunnable(api, 8, params));
            try {
                // Returns after a notify or after 10 seconds. On timeout the reference may still
                // be null, and null is what gets logged.
                params.wait(WAIT_MILLIS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag. The job still goes on to log whatever the reference
                // currently holds.
                Thread.currentThread().interrupt();
            }
        }
        api.getLog().debug.logValues(type, "Api job params", params.get());
    }
}
