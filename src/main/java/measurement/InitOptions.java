/*
 * Immutable start-up options. MeasurementCore copies timestamp and customAppId into its own fields
 * and passes the whole object to its start task.
 */
package measurement;

import com.google.android.gms.internal.measurement.InitParams;

public final class InitOptions {
    public final long timestamp;
    public final InitParams params;
    public final String customAppId;

    public InitOptions(long timestamp, InitParams params, String customAppId) {
        this.timestamp = timestamp;
        this.params = params;
        this.customAppId = customAppId;
    }
}
