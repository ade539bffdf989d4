/*
 * Immutable description of an app as sent to the service. MeasurementEngine.processApp stores its
 * ids and consent under the app's package name.
 */
package com.google.android.gms.measurement.internal;

/* What the client tells the service about the app. */
public final class AppMetadata {
    public final String packageName;
    /**
     * Private; it is read only through getGmpAppId, unlike the other public fields.
     */
    private final String gmpAppId;
    public final String adMobAppId;
    public final String consent;

    public AppMetadata(String packageName, String gmpAppId, String adMobAppId, String consent) {
        this.packageName = packageName;
        this.gmpAppId = gmpAppId;
        this.adMobAppId = adMobAppId;
        this.consent = consent;
    }

    public String getGmpAppId() {
        return gmpAppId;
    }
}
