/*
 * Wraps small platform checks used at measurement start-up: debug-app matching, the trigger API
 * level, permission grants, whether the app's AppMeasurementReceiver and AppMeasurementJobService
 * are declared and enabled, and whether a stored app id was replaced.
 */
package measurement;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

public final class MeasurementUtils extends Component {
    public MeasurementUtils(MeasurementCore core) {
        super(core);
        core.componentCount++;
    }

    /**
     * A null or empty debugApp never matches, so no package counts as the debug app then.
     */
    public boolean isDebugApp(String packageName, String debugApp) {
        return !TextUtils.isEmpty(debugApp) && debugApp.equals(packageName);
    }

    public boolean supportsTriggers() {
        // True on API level 33 or newer.
        return Build.VERSION.SDK_INT >= 33;
    }

    public boolean hasPermission(String permission) {
        // checkCallingOrSelfPermission also passes while handling a call from another process that
        // holds the permission.
        return getContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isReceiverEnabled(Context context) {
        try {
            // Reports the receiver's enabled flag; a receiver the app does not declare makes
            // getReceiverInfo throw, which reads as false.
            return context.getPackageManager().getReceiverInfo(
                    new ComponentName(context, "com.google.android.gms.measurement.AppMeasurementReceiver"), 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    static boolean isJobServiceEnabled(Context context) {
        try {
            return context.getPackageManager().getServiceInfo(
                    new ComponentName(context, "com.google.android.gms.measurement.AppMeasurementJobService"), 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /* Only an id that was stored and now differs is a change. */
    public static boolean appIdsChanged(String gmpAppId, String storedGmpAppId, String adMobAppId, String storedAdMobAppId) {
        // Example: stored "1:old" and new "1:new" give true; a null or empty stored id never
        // counts as a change, whatever the new id is.
        return (!TextUtils.isEmpty(storedGmpAppId) && !storedGmpAppId.equals(gmpAppId))
                || (!TextUtils.isEmpty(storedAdMobAppId) && !storedAdMobAppId.equals(adMobAppId));
    }
}
