/*
 * Central object of measurement. The constructor builds the config, prefs, utils, API and session
 * tracker, registers the last two, records the start options and posts the type 6 start task to
 * its WorkerScheduler. appInfo, localStore, serviceClient and monitor stay null here, and their
 * getters throw until those parts are assigned and registered. isEnabled and canUpload combine
 * stored settings, manifest metadata and the app's permissions.
 */
package measurement;

import android.content.Context;

import app.dispatch.TaskRunnable;
import packages.PackageCheck;

import java.util.concurrent.atomic.AtomicInteger;

/* Holds the parts of app measurement. Creating one starts measurement on its worker (TaskRunnable type 6). */
public final class MeasurementCore {
    public final Context context;
    public final WorkerScheduler scheduler = new WorkerScheduler();
    public final MeasurementLog log = new MeasurementLog();
    public final MeasurementConfig config;
    public final AtomicInteger startedComponents = new AtomicInteger();
    /**
     * A plain int that each AppInfo constructor increments, unlike the atomic startedComponents.
     */
    public int componentCount;
    public final MeasurementPrefs prefs;
    public final MeasurementUtils utils;
    public final MeasurementApi api;
    public final SessionTracker sessionTracker;
    public final long startTimeMillis;
    public final String customAppId;
    /**
     * volatile, so a change made on one thread is seen by verifyState and MeasurementApi on
     * another.
     */
    public volatile boolean started;
    public CoreMonitor monitor;
    public AppInfo appInfo;
    public LocalStore localStore;
    public ServiceClient serviceClient;

    public MeasurementCore(Context context, InitOptions options) {
        this.context = context;
        config = new MeasurementConfig(context);
        // The components built here receive this before startTimeMillis and customAppId are set,
        // so their constructors must not read those fields.
        prefs = new MeasurementPrefs(this);
        utils = new MeasurementUtils(this);
        api = new MeasurementApi(this);
        api.register();
        sessionTracker = new SessionTracker(this);
        sessionTracker.register();
        startTimeMillis = options.timestamp;
        customAppId = options.customAppId;
        // Posted last, so every final field is assigned before the start task can use the core.
        scheduler.post(new TaskRunnable(this, options, 6));
    }

    /**
     * Throws when a part has not been created yet.
     */
    public static void ensureService(Object service) {
        if (service == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    public static void ensureComponent(Component component) {
        ensureService(component);
        if (!component.initialized) {
            throw new IllegalStateException("Component not initialized: " + component.getClass());
        }
    }

    /**
     * Checks only the registered mark, whereas ensureComponent checks the initialized flag.
     */
    public static void ensureModule(Component component) {
        ensureService(component);
        if (!component.registered) {
            throw new IllegalStateException("Component not initialized: " + component.getClass());
        }
    }

    public AppInfo getAppInfo() {
        ensureModule(appInfo);
        return appInfo;
    }

    public ServiceClient getServiceClient() {
        ensureModule(serviceClient);
        return serviceClient;
    }

    public void verifyState() {
        if (!started) {
            throw new IllegalStateException("AppMeasurement is not initialized");
        }
    }

    /* The stored setting wins over the manifest's; with neither, measurement is enabled. */
    public boolean isEnabled() {
        // For example, stored null with manifest false gives false, stored true with manifest
        // false gives true, and with neither set the result is true.
        Boolean enabled = prefs.getMeasurementEnabled();
        if (enabled == null) {
            enabled = config.getBoolean(MeasurementConfig.COLLECTION_ENABLED);
        }
        return enabled == null || enabled;
    }

    public boolean canUpload() {
        // Needs both permissions, and then either a restricted package, the service side (always
        // false here), or both the receiver and the job service enabled.
        return utils.hasPermission("android.permission.INTERNET") && utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")
                && (PackageCheck.of(context).isRestricted() || config.isServiceSide()
                        || (MeasurementUtils.isReceiverEnabled(context) && MeasurementUtils.isJobServiceEnabled(context)));
    }
}
