/*
 * Listens for the TRIGGERS_AVAILABLE broadcast and then runs an ApiJob of type 11 for the core's
 * api on a new thread, which keeps that work off the thread onReceive runs on.
 */
package measurement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jobs.ApiJob;

/* On TRIGGERS_AVAILABLE, fetches the trigger params as start-up does. */
public final class TriggerReceiver extends BroadcastReceiver {
    private final MeasurementCore core;

    public TriggerReceiver(MeasurementCore core) {
        this.core = core;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored; because the constant comes first, a null action simply fails
        // the match.
        if ("com.google.android.gms.measurement.TRIGGERS_AVAILABLE".equals(intent.getAction())) {
            new Thread(new ApiJob(core.api, 11)).start();
        }
    }
}
