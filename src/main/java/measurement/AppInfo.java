/*
 * A Component that adds itself to core.componentCount when built and fills in its ids only in
 * onInitialize. The getters return null until onInitialize has run.
 */
package measurement;

import android.os.Bundle;
import android.text.TextUtils;

/* The app's package name and its two app ids from the manifest metadata; a custom app id replaces the GMP one. */
public final class AppInfo extends Component {
    public final long timestamp;
    private String packageName;
    private String gmpAppId;
    public String adMobAppId;

    public AppInfo(MeasurementCore core, long timestamp) {
        super(core);
        this.timestamp = timestamp;
        core.componentCount++;
    }

    @Override
    public void onInitialize() {
        packageName = getContext().getPackageName();
        // metaData is null when the manifest declares none; both ids then stay null unless a
        // custom id is set.
        Bundle metaData = getContext().getApplicationInfo().metaData;
        if (metaData != null) {
            gmpAppId = metaData.getString("google_app_id");
            adMobAppId = metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
        }
        // isEmpty treats null and an empty string alike, so only a non-empty custom id replaces
        // the manifest's. For example, google_app_id X with custom id Y gives Y, while adMobAppId
        // is never overridden.
        if (!TextUtils.isEmpty(core.customAppId)) {
            gmpAppId = core.customAppId;
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public String getGmpAppId() {
        return gmpAppId;
    }
}
