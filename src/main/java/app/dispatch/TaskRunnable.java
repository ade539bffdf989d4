/*
 * Bundles a dozen unrelated deferred jobs behind one Runnable. The constructor stores a target, an
 * argument and an integer type, and run() switches on the type to cast both objects and perform
 * the matching job. Types 0–5 act on ad view, future, event and player-analytics objects. Types
 * 6–11 drive the measurement core, and type 6 carries out its full start-up sequence on the worker
 * thread. Any other type completes a task continuation. Each caller must pair the type with a
 * target and argument of exactly the classes that case casts to, or run() throws
 * ClassCastException.
 */
package app.dispatch;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;

import measurement.AppInfo;
import measurement.ConsentSettings;
import measurement.ConsentValue;
import measurement.CoreMonitor;
import measurement.DmaConsent;
import measurement.FeatureFlag;
import measurement.InitOptions;
import measurement.LocalStore;
import measurement.LogChannel;
import measurement.LongPref;
import measurement.MeasurementApi;
import measurement.MeasurementConfig;
import measurement.MeasurementCore;
import measurement.MeasurementEngine;
import measurement.MeasurementFlags;
import measurement.MeasurementLog;
import measurement.MeasurementPrefs;
import measurement.MeasurementService;
import measurement.MeasurementUtils;
import measurement.SendDefaultsTask;
import measurement.ServiceBinder;
import measurement.ServiceClient;
import measurement.SessionMonitor;
import measurement.SessionTracker;
import measurement.StringPref;
import measurement.TcfPrefListener;
import measurement.TcfUpdateTask;
import measurement.TriggerReceiver;
import measurement.WorkerScheduler;

import com.google.android.gms.ads.internal.client.ErrorInfo;
import com.google.android.gms.internal.ads.ActiveViewTracker;
import com.google.android.gms.internal.ads.AdEventForwarder;
import com.google.android.gms.internal.ads.AdPlayerListener;
import com.google.android.gms.internal.ads.AnalyticsCollector;
import com.google.android.gms.internal.ads.DecoderCounters;
import com.google.android.gms.internal.ads.EventTime;
import com.google.android.gms.internal.ads.ListenerEvent;
import com.google.android.gms.internal.ads.ResultFetchTask;
import com.google.android.gms.internal.ads.SettableAdFuture;
import com.google.android.gms.internal.measurement.ConsentFeature;
import com.google.android.gms.internal.measurement.InitParams;
import com.google.android.gms.internal.measurement.TcfFeature;
import com.google.android.gms.internal.measurement.TriggerFeature;
import com.google.android.gms.measurement.internal.AppMetadata;

import compat.ContextHelper;
import dynamic.ObjectUnwrapper;
import dynamic.WrappedObject;
import jobs.ApiJob;
import packages.PackageCheck;
import runtime.AdRuntime;
import tasks.ContinuationListener;
import tasks.ExecutionFailure;
import tasks.ImmediateExecutor;
import tasks.Task;
import tasks.TaskExecutors;
import tasks.TaskImpl;
import util.Checks;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/* Runs one of several deferred tasks, selected by type. */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch of run(): 0–11 name specific jobs, and every other value falls to the
     * task-continuation default.
     */
    public final int type;
    /**
     * Object the job acts on; its required class depends on type, e.g. AdViewHost for 0,
     * MeasurementEngine for 11, a Task for the default.
     */
    public final Object target;
    /**
     * Second input of the job, such as the wrapped view to add, the Future to cancel or the
     * continuation listener; it is cast per type like target.
     */
    public final Object argument;

    /**
     * Constructor taking the target first; it and the next one fill the same fields and differ
     * only in parameter order.
     */
    public TaskRunnable(Object target, int type, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Argument-first variant of the constructor above; swapping the two objects here makes run()
     * cast each to the other's class and fail.
     */
    public TaskRunnable(Object argument, Object target, int type) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Every case ends in a return, so no case falls through into the next.
        switch (type) {
            case 0:
                AdViewHost host = (AdViewHost) target;
                WrappedObject wrappedView = (WrappedObject) this.argument;
                // The wrapper is unwrapped to the real View first, because the host's container
                // accepts a View and not the wrapper.
                host.container.addView((View) ObjectUnwrapper.unwrap(wrappedView));
                return;
            case 1:
                // Cancellation is passed on one way only: a cancelled ad future cancels the
                // underlying Future with interruption allowed, otherwise nothing happens.
                if (((SettableAdFuture) target).isCancelled()) {
                    ((Future<?>) this.argument).cancel(true);
                    return;
                }
                return;
            case 2:
                ((ActiveViewTracker) target).eventSink.sendEvent("AFMA_updateActiveView", (JSONObject) this.argument);
                return;
            case 3:
                // Reads the current app-settings string from the snapshot held by the process-wide
                // runtime prefs.
                String appSettingsJson = AdRuntime.instance.prefsHolder.getPrefs().getSnapshot().value;
                SettableAdFuture future = (SettableAdFuture) this.argument;
                // A null or empty settings string fails the future with a plain Exception instead
                // of completing it with an empty value; e.g. "" leads to setException, while a
                // non-empty JSON string is set as the result.
                if (!TextUtils.isEmpty(appSettingsJson)) {
                    future.set(appSettingsJson);
                    return;
                } else {
                    future.setException(new Exception());
                    return;
                }
            case 4:
                AdEventForwarder forwarder = (AdEventForwarder) target;
                // Hands the error straight to the listener held by the forwarder's delegate, on
                // whatever thread runs this task.
                forwarder.delegate.listener.onError((ErrorInfo) this.argument);
                return;
            case 5:
                AdPlayerListener playerListener = (AdPlayerListener) target;
                final DecoderCounters counters = (DecoderCounters) this.argument;
                synchronized (counters) {
                }
                // Builds an event time for the period the player is currently reading and sends
                // event 1013 carrying a ListenerEvent of kind 12 with these decoder counters.
                AnalyticsCollector collector = playerListener.owner.player.analyticsCollector;
                EventTime eventTime = collector.createEventTime(collector.periodQueue.readingPeriodId);
                collector.sendEvent(eventTime, 1013, new ListenerEvent(eventTime, 12, counters));
                return;
            case 6: {
                // Start-up of the measurement core. It must run on the scheduler's worker thread,
                // which checkOnWorkerThread asserts before any component is created.
                MeasurementCore core = (MeasurementCore) this.argument;
                InitOptions options = (InitOptions) target;
                WorkerScheduler scheduler = core.scheduler;
                MeasurementCore.ensureService(scheduler);
                scheduler.checkOnWorkerThread();
                // The monitor, app info, local store and service client are each created,
                // registered and stored on the core, because later steps read them back through
                // core fields.
                CoreMonitor monitor = new CoreMonitor(core);
                monitor.start();
                core.monitor = monitor;
                AppInfo appInfo = new AppInfo(core, options.timestamp);
                appInfo.register();
                core.appInfo = appInfo;
                LocalStore localStore = new LocalStore(core);
                localStore.register();
                core.localStore = localStore;
                ServiceClient serviceClient = new ServiceClient(core);
                serviceClient.register();
                core.serviceClient = serviceClient;
                MeasurementUtils utils = core.utils;
                // Utils, prefs and app info are initialized in turn behind the same guard. A
                // second run throws IllegalStateException, so this case must not run twice for one
                // core. Each success increments startedComponents, which is compared with
                // componentCount below.
                if (utils.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                utils.onInitialize();
                utils.core.startedComponents.incrementAndGet();
                utils.initialized = true;
                MeasurementPrefs prefs = core.prefs;
                if (prefs.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                prefs.onInitialize();
                prefs.core.startedComponents.incrementAndGet();
                prefs.initialized = true;
                AppInfo registeredAppInfo = core.appInfo;
                if (registeredAppInfo.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                registeredAppInfo.onInitialize();
                registeredAppInfo.core.startedComponents.incrementAndGet();
                registeredAppInfo.initialized = true;
                MeasurementLog log = core.log;
                MeasurementCore.ensureService(log);
                LogChannel info = log.info;
                // The info channel is fetched once and reused for the start-up messages that
                // follow.
                info.logValue(95001L, "App measurement initialized, version");
                MeasurementCore.ensureService(log);
                info.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
                String packageName = appInfo.getPackageName();
                // Debug-mode hints are logged only when no custom app id is set; isDebugApp then
                // chooses between the hint for disabling and the one for enabling.
                if (TextUtils.isEmpty(core.customAppId)) {
                    if (utils.isDebugApp(packageName, core.config.packageOverride)) {
                        MeasurementCore.ensureService(log);
                        info.log("Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.");
                    } else {
                        MeasurementCore.ensureService(log);
                        info.log("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app " + packageName);
                    }
                }
                MeasurementCore.ensureService(log);
                log.debug.log("Debug-level message logging enabled");
                int componentCount = core.componentCount;
                AtomicInteger startedComponents = core.startedComponents;
                // A mismatch is only logged, and the core is still marked started; e.g.
                // componentCount 5 with 4 started logs the error with both numbers and start-up
                // continues.
                if (componentCount != startedComponents.get()) {
                    MeasurementCore.ensureService(log);
                    log.error.logValues(componentCount, "Not all components initialized", startedComponents.get());
                }
                core.started = true;
                // Init params may be null, and each later use of params or its extras checks for
                // null first.
                InitParams params = options.params;
                MeasurementCore.ensureService(scheduler);
                scheduler.checkOnWorkerThread();
                TriggerFeature.ensureLoaded();
                MeasurementConfig config = core.config;
                // The trigger receiver is registered only when the TRIGGERS flag is on and utils
                // report trigger support; the same two conditions gate the trigger job started
                // near the end.
                if (config.isEnabled(null, MeasurementFlags.TRIGGERS)) {
                    MeasurementCore.ensureComponent(utils);
                    if (utils.supportsTriggers()) {
                        utils.checkOnWorkerThread();
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                        TriggerReceiver receiver = new TriggerReceiver(utils.core);
                        Context context = utils.getContext();
                        int sdkInt = Build.VERSION.SDK_INT;
                        // The overload that takes a flags argument (RECEIVER_EXPORTED) is used from
                        // API 26 on. Older releases use the four-argument overload, which has no flags.
                        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                            ContextHelper.Api33.registerReceiver(context, receiver, intentFilter, null, null, Context.RECEIVER_EXPORTED);
                        } else if (sdkInt >= Build.VERSION_CODES.O) {
                            ContextHelper.Api26.registerReceiver(context, receiver, intentFilter, null, null, Context.RECEIVER_EXPORTED);
                        } else {
                            context.registerReceiver(receiver, intentFilter, null, null);
                        }
                        utils.getLog().debug.log("Registered app receiver");
                    }
                }
                MeasurementCore.ensureComponent(prefs);
                // Stored consent is read before any default is chosen: its source decides whether
                // a manifest or bundle default may replace it, and it is the fallback applied when
                // no default is chosen.
                ConsentSettings storedConsent = prefs.getConsent();
                ConsentFeature.ensureLoaded();
                ConsentSettings.Type analyticsStorage = ConsentSettings.Type.ANALYTICS_STORAGE;
                ConsentValue uninitialized = ConsentValue.UNINITIALIZED;
                long startTime = core.startTimeMillis;
                MeasurementApi api = core.api;
                int source = storedConsent.source;
                FeatureFlag<Boolean> consentValuesFlag = MeasurementFlags.CONSENT_VALUES;
                ConsentSettings defaultConsent;
                // Default consent comes from the manifest values, else from the init params.
                if (config.isEnabled(null, consentValuesFlag)) {
                    // Under the consent-values flag the manifest entries are read as ConsentValue,
                    // where UNINITIALIZED marks an absent entry.
                    ConsentValue adStorage = config.getConsentValue("google_analytics_default_allow_ad_storage");
                    ConsentValue analyticsValue = config.getConsentValue("google_analytics_default_allow_analytics_storage");
                    // Manifest defaults win when either entry is present and prefs accept source
                    // -10; e.g. ad storage set with analytics UNINITIALIZED still builds a map
                    // holding both entries.
                    if ((adStorage != uninitialized || analyticsValue != uninitialized) && prefs.canSetConsent(-10)) {
                        EnumMap<ConsentSettings.Type, ConsentValue> defaultValues = new EnumMap<>(ConsentSettings.Type.class);
                        defaultValues.put(ConsentSettings.Type.AD_STORAGE, adStorage);
                        defaultValues.put(analyticsStorage, analyticsValue);
                        defaultConsent = new ConsentSettings(defaultValues, -10);
                    } else if (!TextUtils.isEmpty(core.getAppInfo().getGmpAppId())
                            && (source == 0 || source == 30 || source == 10 || source == 40)) {
                        // With a GMP app id and a stored source of 0, 10, 30 or 40, a consent with
                        // null values at source -10 is sent directly and no default is kept, so
                        // the stored consent is applied below.
                        MeasurementCore.ensureModule(api);
                        api.setConsent(new ConsentSettings(null, null, -10), startTime, false);
                        defaultConsent = null;
                    } else {
                        Bundle extras;
                        // Bundle defaults apply only without a GMP app id, with extras present,
                        // when prefs accept source 30 and when the parsed settings hold at least
                        // one value. The assignment inside the condition runs only after all
                        // earlier checks pass, and any failed check leaves defaultConsent null.
                        if (!TextUtils.isEmpty(core.getAppInfo().getGmpAppId()) || params == null || (extras = params.extras) == null || !prefs.canSetConsent(30)
                                || !(defaultConsent = ConsentSettings.fromBundle(30, extras)).hasAny()) {
                            defaultConsent = null;
                        }
                    }
                } else {
                    // Without the flag the same three-way choice runs on nullable Booleans, where
                    // null marks an absent manifest entry.
                    Boolean adStorageAllowed = config.getBoolean("google_analytics_default_allow_ad_storage");
                    Boolean analyticsAllowed = config.getBoolean("google_analytics_default_allow_analytics_storage");
                    if ((adStorageAllowed != null || analyticsAllowed != null) && prefs.canSetConsent(-10)) {
                        defaultConsent = new ConsentSettings(adStorageAllowed, analyticsAllowed, -10);
                    } else if (!TextUtils.isEmpty(core.getAppInfo().getGmpAppId())
                            && (source == 0 || source == 30 || source == 10 || source == 40)) {
                        MeasurementCore.ensureModule(api);
                        api.setConsent(new ConsentSettings(null, null, -10), startTime, false);
                        defaultConsent = null;
                    } else {
                        Bundle extras;
                        if (!TextUtils.isEmpty(core.getAppInfo().getGmpAppId()) || params == null || (extras = params.extras) == null || !prefs.canSetConsent(30)
                                || !(defaultConsent = ConsentSettings.fromBundle(30, extras)).hasAny()) {
                            defaultConsent = null;
                        }
                    }
                }
                // A chosen default is stored with the start time, with the source-tracking flag as
                // the last argument; otherwise the stored consent becomes the value applied next.
                if (defaultConsent != null) {
                    MeasurementCore.ensureModule(api);
                    api.setConsent(defaultConsent, startTime, config.isEnabled(null, MeasurementFlags.CONSENT_SOURCE_TRACKING));
                } else {
                    defaultConsent = storedConsent;
                }
                MeasurementCore.ensureModule(api);
                // applyConsent runs on every path, with either the new default or the stored
                // settings.
                api.applyConsent(defaultConsent);
                int dmaSource = prefs.getDmaConsent().source;
                ConsentFeature.ensureLoaded();
                // Labelled block: a stored manifest ad-user-data default breaks out here and skips
                // the GMP-app-id and bundle fallbacks below.
                dmaDefaults: {
                    if (config.isEnabled(null, consentValuesFlag)) {
                        ConsentValue adUserData = config.getConsentValue("google_analytics_default_allow_ad_user_data");
                        // canOverride compares source -10 with the stored DMA source, and the
                        // manifest value is stored only when the override is allowed.
                        if (adUserData != uninitialized && ConsentSettings.canOverride(-10, dmaSource)) {
                            MeasurementCore.ensureModule(api);
                            EnumMap<ConsentSettings.Type, ConsentValue> dmaValues = new EnumMap<>(ConsentSettings.Type.class);
                            dmaValues.put(ConsentSettings.Type.AD_USER_DATA, adUserData);
                            api.setDmaConsent(new DmaConsent(dmaValues, -10, null, null), config.isEnabled(null, MeasurementFlags.CONSENT_SOURCE_TRACKING));
                            break dmaDefaults;
                        }
                    } else {
                        Boolean adUserDataAllowed = config.getBoolean("google_analytics_default_allow_ad_user_data");
                        if (adUserDataAllowed != null && ConsentSettings.canOverride(-10, dmaSource)) {
                            MeasurementCore.ensureModule(api);
                            api.setDmaConsent(new DmaConsent(-10, adUserDataAllowed, null, null), config.isEnabled(null, MeasurementFlags.CONSENT_SOURCE_TRACKING));
                            break dmaDefaults;
                        }
                    }
                    // Reached only when no manifest default was stored. With a GMP app id and a
                    // stored DMA source of 0 or 30, a DMA consent with null values at -10 is
                    // stored.
                    if (!TextUtils.isEmpty(core.getAppInfo().getGmpAppId()) && (dmaSource == 0 || dmaSource == 30)) {
                        MeasurementCore.ensureModule(api);
                        api.setDmaConsent(new DmaConsent(-10, null, null, null), config.isEnabled(null, MeasurementFlags.CONSENT_SOURCE_TRACKING));
                    } else {
                        // Without a GMP app id, bundle extras can supply DMA consent at source 30,
                        // provided canOverride allows it and the parsed value is present.
                        if (TextUtils.isEmpty(core.getAppInfo().getGmpAppId()) && params != null) {
                            Bundle dmaExtras = params.extras;
                            if (dmaExtras != null && ConsentSettings.canOverride(30, dmaSource)) {
                                DmaConsent bundleConsent = DmaConsent.fromBundle(30, dmaExtras);
                                if (bundleConsent.hasValue()) {
                                    MeasurementCore.ensureModule(api);
                                    api.setDmaConsent(bundleConsent, config.isEnabled(null, MeasurementFlags.CONSENT_SOURCE_TRACKING));
                                }
                            }
                        }
                        if (TextUtils.isEmpty(core.getAppInfo().getGmpAppId()) && params != null) {
                            Bundle adExtras = params.extras;
                            // The bundle sets the allow_personalized_ads user property only while
                            // no ad-personalization value is stored, so an existing value is not
                            // replaced here.
                            if (adExtras != null && prefs.adPersonalization.get() == null) {
                                Boolean personalized = DmaConsent.getPersonalizedAds(adExtras);
                                if (personalized != null) {
                                    MeasurementCore.ensureModule(api);
                                    api.setUserProperty(params.origin, personalized.toString(), "allow_personalized_ads", false);
                                }
                            }
                        }
                    }
                }
                TcfFeature.supplier.get().ensureLoaded();
                // The TCF client runs when the flag is on and the manifest value is missing or
                // true; only an explicit false turns it off.
                if (config.isEnabled(null, MeasurementFlags.TCF_DATA)) {
                    Boolean tcfEnabled = config.getBoolean("google_analytics_tcf_data_enabled");
                    if (tcfEnabled == null || tcfEnabled) {
                        MeasurementCore.ensureService(log);
                        log.debug.log("TCF client enabled.");
                        MeasurementCore.ensureModule(api);
                        api.checkOnWorkerThread();
                        api.getLog().debug.log("Register tcfPrefChangeListener.");
                        // The update task and listener are created only when none exists, so later
                        // runs reuse the same pair when registering.
                        if (api.tcfListener == null) {
                            api.tcfRunnable = new TcfUpdateTask(api, api.core, 0);
                            api.tcfListener = new TcfPrefListener(api);
                        }
                        api.getPrefs().getDefaultPreferences().registerOnSharedPreferenceChangeListener(api.tcfListener);
                        MeasurementCore.ensureModule(api);
                        api.refreshTcfData();
                    }
                }
                LongPref firstOpen = prefs.firstOpen;
                // Zero means no first-open time was saved. The start time is then persisted, and
                // later runs keep it unless the app-id change below resets it.
                if (firstOpen.get() == 0L) {
                    MeasurementCore.ensureService(log);
                    log.verbose.logValue(startTime, "Persisting first open");
                    firstOpen.set(startTime);
                }
                MeasurementCore.ensureModule(api);
                SessionMonitor sessionMonitor = api.sessionMonitor;
                // Clears the stored session data only for a session that is both active and
                // expired.
                if (sessionMonitor.isActive() && sessionMonitor.isExpired()) {
                    MeasurementPrefs monitorPrefs = sessionMonitor.core.prefs;
                    MeasurementCore.ensureComponent(monitorPrefs);
                    monitorPrefs.sessionData.set(null);
                }
                // Labelled block: when uploading is possible but neither a GMP app id nor an AdMob
                // app id exists, it breaks out before collection, instance-id and defaults work.
                uploadCheck: {
                    // When uploads are impossible and measurement is enabled, missing permissions
                    // and components are logged as errors. When measurement is disabled as well,
                    // nothing is logged.
                    if (!core.canUpload()) {
                        if (core.isEnabled()) {
                            MeasurementCore.ensureComponent(utils);
                            if (!utils.hasPermission("android.permission.INTERNET")) {
                                MeasurementCore.ensureService(log);
                                log.error.log("App is missing INTERNET permission");
                            }
                            if (!utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                                MeasurementCore.ensureService(log);
                                log.error.log("App is missing ACCESS_NETWORK_STATE permission");
                            }
                            Context appContext = core.context;
                            // The receiver and service checks are skipped for restricted packages
                            // and service-side configs.
                            if (!PackageCheck.of(appContext).isRestricted() && !config.isServiceSide()) {
                                if (!MeasurementUtils.isReceiverEnabled(appContext)) {
                                    MeasurementCore.ensureService(log);
                                    log.error.log("AppMeasurementReceiver not registered/enabled");
                                }
                                boolean serviceEnabled;
                                // A null package manager, a missing or disabled service and
                                // NameNotFoundException all count as the service not being
                                // enabled.
                                try {
                                    PackageManager packageManager = appContext.getPackageManager();
                                    if (packageManager != null) {
                                        ServiceInfo serviceInfo = packageManager.getServiceInfo(new ComponentName(appContext,
                                                "com.google.android.gms.measurement.AppMeasurementJobService"), 0);
                                        if (serviceInfo != null && serviceInfo.enabled) {
                                            serviceEnabled = true;
                                        } else {
                                            serviceEnabled = false;
                                        }
                                    } else {
                                        serviceEnabled = false;
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    serviceEnabled = false;
                                }
                                if (!serviceEnabled) {
                                    MeasurementCore.ensureService(log);
                                    log.error.log("AppMeasurementService not registered/enabled");
                                }
                            }
                            MeasurementCore.ensureService(log);
                            // This error is logged whether or not the individual checks above
                            // found a problem.
                            log.error.log("Uploading is not possible. App measurement disabled");
                        }
                    } else {
                        // The instance id read from prefs may be cleared by an app-id change or by
                        // missing analytics consent before it is passed to the API.
                        boolean noGmpAppId = TextUtils.isEmpty(core.getAppInfo().getGmpAppId());
                        StringPref instanceId = prefs.instanceId;
                        // Without both a GMP app id and an AdMob app id, the stored ids are
                        // neither compared nor updated.
                        appIdCheck: {
                            if (noGmpAppId) {
                                AppInfo currentAppInfo = core.getAppInfo();
                                currentAppInfo.checkInitialized();
                                if (TextUtils.isEmpty(currentAppInfo.adMobAppId)) {
                                    break appIdCheck;
                                }
                            }
                            core.verifyState();
                            String gmpAppId = core.getAppInfo().getGmpAppId();
                            prefs.checkOnWorkerThread();
                            String storedGmpAppId = prefs.getPreferences().getString("gmp_app_id", null);
                            AppInfo storedAppInfo = core.getAppInfo();
                            storedAppInfo.checkInitialized();
                            String adMobAppId = storedAppInfo.adMobAppId;
                            prefs.checkOnWorkerThread();
                            // Compares the current GMP and AdMob ids with those stored at the
                            // previous start. On a change, all preferences are wiped except the
                            // measurement-enabled flag, local data is reset, the service
                            // connection is dropped, first open is set to now and the instance id
                            // is cleared.
                            if (MeasurementUtils.appIdsChanged(gmpAppId, storedGmpAppId, adMobAppId, prefs.getPreferences().getString("admob_app_id", null))) {
                                MeasurementCore.ensureService(log);
                                log.info.log("Rechecking which service to use due to a GMP App Id change");
                                prefs.checkOnWorkerThread();
                                // Read before clear() because the wipe erases it; a null value
                                // stays unset afterwards.
                                Boolean measurementEnabled = prefs.getMeasurementEnabled();
                                SharedPreferences.Editor edit = prefs.getPreferences().edit();
                                edit.clear();
                                edit.apply();
                                if (measurementEnabled != null) {
                                    prefs.setMeasurementEnabled(measurementEnabled);
                                }
                                MeasurementCore.ensureModule(core.localStore);
                                core.localStore.resetData();
                                core.serviceClient.disconnect();
                                core.serviceClient.resetConnection();
                                firstOpen.set(startTime);
                                instanceId.set(null);
                            }
                            // The current ids are saved on every pass through this block, so the
                            // next start compares against them.
                            String newGmpAppId = core.getAppInfo().getGmpAppId();
                            prefs.checkOnWorkerThread();
                            SharedPreferences.Editor gmpAppIdEditor = prefs.getPreferences().edit();
                            gmpAppIdEditor.putString("gmp_app_id", newGmpAppId);
                            gmpAppIdEditor.apply();
                            AppInfo latestAppInfo = core.getAppInfo();
                            latestAppInfo.checkInitialized();
                            String newAdMobAppId = latestAppInfo.adMobAppId;
                            prefs.checkOnWorkerThread();
                            SharedPreferences.Editor adMobAppIdEditor = prefs.getPreferences().edit();
                            adMobAppIdEditor.putString("admob_app_id", newAdMobAppId);
                            adMobAppIdEditor.apply();
                        }
                        // Without analytics-storage consent the instance id is cleared before it
                        // reaches the API.
                        if (!prefs.getConsent().isGranted(analyticsStorage)) {
                            instanceId.set(null);
                        }
                        MeasurementCore.ensureModule(api);
                        api.setInstanceId(instanceId.get());
                        MeasurementCore.ensureComponent(utils);
                        boolean hasRemoteConfig = false;
                        try {
                            // The presence of the remote config class is detected by trying to
                            // load it. A missing class leaves hasRemoteConfig false.
                            utils.getContext().getClassLoader()
                                    .loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                            hasRemoteConfig = true;
                        } catch (ClassNotFoundException e) {
                        }
                        // When the remote-config class is absent, any stored rollouts are logged
                        // as a warning and removed.
                        if (!hasRemoteConfig) {
                            StringPref rollouts = prefs.rollouts;
                            if (!TextUtils.isEmpty(rollouts.get())) {
                                MeasurementCore.ensureService(log);
                                log.warning.log("Remote config removed with active feature rollouts");
                                rollouts.set(null);
                            }
                        }
                        // Second id check: without a GMP app id or an AdMob app id, collection
                        // start, the timer cancel, the instance fetch and the defaults upload are
                        // all skipped.
                        if (TextUtils.isEmpty(core.getAppInfo().getGmpAppId())) {
                            AppInfo uploadAppInfo = core.getAppInfo();
                            uploadAppInfo.checkInitialized();
                            if (TextUtils.isEmpty(uploadAppInfo.adMobAppId)) {
                                break uploadCheck;
                            }
                        }
                        boolean enabled = core.isEnabled();
                        SharedPreferences preferences = prefs.preferences;
                        // The deferred-collection pref is written only when prefs are null or lack
                        // the key and the config has no override. It stores the inverse of
                        // enabled, e.g. enabled false gives deferred true.
                        if ((preferences == null || !preferences.contains("deferred_analytics_collection")) && !config.hasCollectionOverride()) {
                            prefs.setDeferredCollection(!enabled);
                        }
                        if (enabled) {
                            MeasurementCore.ensureModule(api);
                            api.startCollection();
                        }
                        SessionTracker sessionTracker = core.sessionTracker;
                        MeasurementCore.ensureModule(sessionTracker);
                        sessionTracker.timer.cancel();
                        // The AtomicReference passed to fetchInstanceId is created inline and not
                        // kept, so this method never reads a fetched value.
                        core.getServiceClient().fetchInstanceId(new AtomicReference<>());
                        ServiceClient defaultsClient = core.getServiceClient();
                        Bundle defaults = prefs.defaultParams.get();
                        defaultsClient.checkOnWorkerThread();
                        defaultsClient.checkInitialized();
                        // Metadata is built after the worker-thread and initialized checks, and
                        // runOrQueue hands the stored default params to the send task.
                        AppMetadata metadata = defaultsClient.createAppMetadata(false);
                        defaultsClient.runOrQueue(new SendDefaultsTask(defaultsClient, metadata, defaults));
                    }
                }
                TriggerFeature.ensureLoaded();
                if (config.isEnabled(null, MeasurementFlags.TRIGGERS)) {
                    MeasurementCore.ensureComponent(utils);
                    if (utils.supportsTriggers()) {
                        MeasurementCore.ensureModule(api);
                        // The trigger job runs on a new plain Thread rather than on the
                        // scheduler's worker.
                        ApiJob job = new ApiJob(api, 11);
                        new Thread(job).start();
                    }
                }
                // initComplete is set last, including when uploadCheck was left early.
                prefs.initComplete.set(true);
                return;
            }
            case 7:
                ServiceBinder binder = (ServiceBinder) this.argument;
                // The engine is started before the app metadata is processed.
                binder.engine.ensureStarted();
                binder.engine.processApp((AppMetadata) target);
                return;
            case 8:
                MeasurementApi consentApi = (MeasurementApi) target;
                AtomicReference mergedParams = (AtomicReference) this.argument;
                // Pending params may be null and are replaced by an empty Bundle, so the fetch
                // task always receives one along with the caller's AtomicReference.
                Bundle savedParams = consentApi.getPrefs().pendingParams.get();
                ServiceClient client = consentApi.getServiceClient();
                if (savedParams == null) {
                    savedParams = new Bundle();
                }
                client.checkOnWorkerThread();
                client.checkInitialized();
                client.runOrQueue(new ResultFetchTask(client, mergedParams, client.createAppMetadata(false), savedParams));
                return;
            case 9:
                ((MeasurementApi) this.argument).setMeasurementEnabled((Boolean) target, true);
                return;
            case 10:
                AppMetadata consentMetadata = (AppMetadata) target;
                ServiceClient consentClient = (ServiceClient) this.argument;
                MeasurementService service = consentClient.service;
                // Without a bound service the consent settings are dropped with an error log
                // rather than queued.
                if (service == null) {
                    consentClient.getLog().error.log("Failed to send consent settings to service");
                    return;
                }
                // Checks.notNull guards the metadata before the remote call. A RemoteException is
                // logged, and onSent is then skipped.
                try {
                    Checks.notNull(consentMetadata);
                    service.sendConsentSettings(consentMetadata);
                    consentClient.onSent();
                    return;
                } catch (RemoteException e) {
                    consentClient.getLog().error.logValue(e, "Failed to send consent settings to the service");
                    return;
                }
            case 11:
                MeasurementEngine engine = (MeasurementEngine) target;
                engine.ensureStarted();
                Runnable runnable = (Runnable) this.argument;
                // On the worker thread the pending list is created if absent and the runnable
                // appended; runPending then works through the list.
                engine.getScheduler().checkOnWorkerThread();
                if (engine.pendingTasks == null) {
                    engine.pendingTasks = new ArrayList<>();
                }
                engine.pendingTasks.add(runnable);
                engine.runPending();
                return;
            default:
                // Default: target is a finished Task and argument a listener. The continuation
                // maps the task's result to a next task, whose outcome is then forwarded to the
                // listener.
                ContinuationListener listener = (ContinuationListener) this.argument;
                TaskImpl next;
                try {
                    next = listener.continuation.then(((Task) target).getResult());
                } catch (ExecutionFailure e) {
                    if (e.getCause() instanceof Exception) {
                        listener.fail((Exception) e.getCause());
                        return;
                    }
                    listener.fail(e);
                    return;
                } catch (CancellationException unused) {
                    listener.cancel();
                    return;
                } catch (Exception e) {
                    listener.fail(e);
                    return;
                }
                // A null next task fails the listener with NullPointerException. Otherwise the
                // listener is attached for success, failure and cancellation on the immediate
                // executor.
                if (next == null) {
                    listener.fail(new NullPointerException("Continuation returned null"));
                } else {
                    ImmediateExecutor executor = TaskExecutors.immediate;
                    next.addOnSuccessListener(executor, listener);
                    next.addOnFailureListener(executor, listener);
                    next.addOnCanceledListener(executor, listener);
                }
                return;
        }
    }

    /**
     * Constructor for the engine job: it fixes type 11, so callers pass only the engine and the
     * runnable to queue.
     */
    public TaskRunnable(MeasurementEngine engine, Runnable runnable) {
        this.type = 11;
        this.target = engine;
        this.argument = runnable;
    }
}
