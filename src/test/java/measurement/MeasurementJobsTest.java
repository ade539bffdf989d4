/*
 * Drives the measurement start-up and the measurement TaskRunnable types against a real
 * MeasurementCore under Robolectric. Each test fills the manifest metadata and the
 * measurement_prefs file, then builds a core through start, which waits until the worker has
 * finished what the constructor posted. It then checks the stored preferences, the FA log tag or
 * the service. Work that must run on the worker goes through onWorker. Flags are switched with
 * system properties and cleared after each test.
 */
package measurement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.RemoteException;

import app.dispatch.TaskRunnable;
import com.google.android.gms.internal.measurement.InitParams;
import com.google.android.gms.measurement.internal.AppMetadata;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MeasurementJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Becomes the app's metaData in setUp, so keys put here later are what the core reads as
     * manifest settings.
     */
    private final Bundle manifest = new Bundle();
    /**
     * The same file MeasurementPrefs opens, so tests can seed it and inspect it directly.
     */
    private final SharedPreferences stored = app.getSharedPreferences("measurement_prefs", 0);

    @Before
    public void setUp() {
        app.getApplicationInfo().metaData = manifest;
    }

    @After
    public void clearFlags() {
        // Tests set these properties to switch flags, so they are cleared here to keep one test's
        // value from leaking into the next.
        System.clearProperty("measurement.flag.triggers");
        System.clearProperty("measurement.flag.consent_values");
    }

    private void allowUpload() {
        // Without these grants, start-up logs the missing permission and receiver and disables
        // uploading, as withoutInternetOnlyDiagnosticsAreLogged checks.
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = app.getPackageName();
        receiver.name = "com.google.android.gms.measurement.AppMeasurementReceiver";
        // A registered component reports enabled, so isReceiverEnabled and isJobServiceEnabled
        // return true.
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver);
        ServiceInfo service = new ServiceInfo();
        service.packageName = app.getPackageName();
        service.name = "com.google.android.gms.measurement.AppMeasurementJobService";
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
    }

    private MeasurementCore start(long time, Bundle extras) throws Exception {
        MeasurementCore core = new MeasurementCore(app, new InitOptions(time, new InitParams("app", extras), null));
        // The worker runs tasks in order, so once this empty task returns, everything the
        // constructor posted has finished.
        onWorker(core.scheduler, () -> null);
        return core;
    }

    private static <T> T onWorker(WorkerScheduler scheduler, Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        scheduler.post(task);
        // Waits at most 10 seconds; an exception thrown by the call arrives wrapped in
        // ExecutionException.
        return task.get(10, TimeUnit.SECONDS);
    }

    private static boolean logged(String message) {
        // Matches the message exactly, so a message with extra text is not found.
        return ShadowLog.getLogsForTag("FA").stream().anyMatch(item -> item.msg.equals(message));
    }

    @Test
    public void startupInitializesOnceAndKeepsFirstOpen() throws Exception {
        MeasurementCore core = start(1000L, null);
        assertTrue(logged("App measurement initialized, version: 95001"));
        // The first start marks init complete and records the given time as first open.
        assertTrue(core.prefs.initComplete.get());
        assertEquals(1000L, core.prefs.firstOpen.get());
        ExecutionException twice = assertThrows(ExecutionException.class,
                () -> onWorker(core.scheduler, () -> {
                    // Running the init job type 6 again on the same core must fail, and the
                    // exception's message is checked below.
                    new TaskRunnable(core, new InitOptions(2000L, null, null), 6).run();
                    return null;
                }));
        assertEquals("Can't initialize twice", twice.getCause().getMessage());
        // A second core over the same stored file keeps the first-open time 1000 rather than
        // taking 2000.
        assertEquals(1000L, start(2000L, null).prefs.firstOpen.get());
    }

    @Test
    public void withoutInternetOnlyDiagnosticsAreLogged() throws Exception {
        MeasurementCore core = start(1000L, null);
        assertTrue(logged("App is missing INTERNET permission"));
        assertTrue(logged("AppMeasurementReceiver not registered/enabled"));
        assertTrue(logged("Uploading is not possible. App measurement disabled"));
        // With no upload possible, the client never connected.
        assertNull(core.serviceClient.service);
    }

    @Test
    public void changedAppIdResetsStoredStateButKeepsEnabledSetting() throws Exception {
        allowUpload();
        // Seeds an old app id, disabled measurement, a first-open time and an instance id, plus an
        // empty database file, to see which of them survive the id change.
        stored.edit().putString("gmp_app_id", "1:old").putBoolean("measurement_enabled", false).putLong("first_open_time", 5L)
                .putString("app_instance_id", "old-id").commit();
        File database = app.getDatabasePath(LocalStore.DATABASE);
        database.getParentFile().mkdirs();
        assertTrue(database.createNewFile());
        manifest.putString("google_app_id", "1:new");
        MeasurementCore core = start(1000L, null);
        assertTrue(logged("Rechecking which service to use due to a GMP App Id change"));
        assertEquals("1:new", stored.getString("gmp_app_id", null));
        assertEquals(Boolean.FALSE, core.prefs.getMeasurementEnabled());
        // The local database is deleted on the change.
        assertFalse(database.exists());
        // First open is reset to this start's time, while the disabled setting is kept.
        assertEquals(1000L, core.prefs.firstOpen.get());
        // The old instance id is replaced.
        assertNotEquals("old-id", core.prefs.instanceId.get());
    }

    @Test
    public void deferredCollectionIsWrittenOnlyWithoutManifestSetting() throws Exception {
        allowUpload();
        manifest.putString("google_app_id", "1:app");
        manifest.putBoolean("google_analytics_collection_enabled", false);
        start(1000L, null);
        // With the manifest setting present, the deferred key is not written at all.
        assertFalse(stored.contains("deferred_analytics_collection"));
        manifest.remove("google_analytics_collection_enabled");
        start(1000L, null);
        // Without the manifest setting, the key is written as false.
        assertFalse(stored.getBoolean("deferred_analytics_collection", true));
    }

    @Test
    public void triggersRegisterTheReceiver() throws Exception {
        System.setProperty("measurement.flag.triggers", "true");
        start(1000L, null);
        // With the triggers flag on, start-up registers a TriggerReceiver.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(r -> r.broadcastReceiver instanceof TriggerReceiver));
    }

    @Test
    public void manifestDefaultsAreStoredAtSourceMinus10WithEitherParsing() throws Exception {
        manifest.putBoolean("google_analytics_default_allow_ad_storage", false);
        manifest.putBoolean("google_analytics_default_allow_ad_user_data", true);
        for (String consentValues : new String[] {"true", "false"}) {
            // Cleared each round so the first round's stored consent cannot affect the second.
            stored.edit().clear().commit();
            System.setProperty("measurement.flag.consent_values", consentValues);
            MeasurementCore core = start(1000L, null);
            ConsentSettings consent = core.prefs.getConsent();
            // Manifest defaults are stored with source -10, whichever parser the consent_values
            // flag selects. Ad storage false reads as denied, an absent analytics default stays
            // uninitialized, and ad user data true reaches the DMA consent as granted.
            assertEquals(-10, consent.source);
            assertEquals(ConsentValue.DENIED, consent.get(ConsentSettings.Type.AD_STORAGE));
            assertEquals(ConsentValue.UNINITIALIZED, consent.get(ConsentSettings.Type.ANALYTICS_STORAGE));
            DmaConsent dma = core.prefs.getDmaConsent();
            assertEquals(-10, dma.source);
            assertEquals(ConsentValue.GRANTED, dma.get(ConsentSettings.Type.AD_USER_DATA));
        }
    }

    @Test
    public void initParamsSetConsentAndPersonalizedAdsOnce() throws Exception {
        allowUpload();
        // Seeded so the test can see it removed when analytics storage is denied.
        stored.edit().putString("app_instance_id", "old-id").commit();
        Bundle extras = new Bundle();
        extras.putString("analytics_storage", "denied");
        extras.putString("ad_personalization", "granted");
        MeasurementCore core = start(1000L, extras);
        // Init params store consent at source 30.
        assertEquals(30, core.prefs.getConsent().source);
        assertFalse(core.prefs.getConsent().isGranted(ConsentSettings.Type.ANALYTICS_STORAGE));
        // Denied analytics storage removes the stored instance id.
        assertNull(core.prefs.instanceId.get());
        // An ad_personalization of granted is stored as the string true.
        assertEquals("true", core.prefs.adPersonalization.get());
        extras.putString("ad_personalization", "denied");
        // A later start with denied leaves the value at true, so it is set only once.
        assertEquals("true", start(1000L, extras).prefs.adPersonalization.get());
    }

    @Test
    public void tcfPurposeConsentsUpdateTheConsent() throws Exception {
        MeasurementCore core = start(1000L, null);
        // Writing IABTCF_ keys makes the TCF listener post its update to the worker; the empty
        // task below waits for that update.
        core.prefs.getDefaultPreferences().edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", "0111").commit();
        onWorker(core.scheduler, () -> null);
        // Both the stored consent and the api's in-memory consent must show these purposes as not
        // granted.
        assertFalse(core.prefs.getConsent().isGranted(ConsentSettings.Type.AD_STORAGE));
        assertFalse(core.api.consent.isGranted(ConsentSettings.Type.ANALYTICS_STORAGE));
    }

    @Test
    public void type9StoresTheEnabledSetting() throws Exception {
        MeasurementCore core = start(1000L, null);
        onWorker(core.scheduler, () -> {
            // Type 9 given FALSE and the api stores the setting, after which the core reports
            // itself disabled.
            new TaskRunnable(Boolean.FALSE, 9, core.api).run();
            return null;
        });
        assertEquals(Boolean.FALSE, core.prefs.getMeasurementEnabled());
        assertFalse(core.isEnabled());
    }

    @Test
    public void type10SendsConsentToTheService() throws Exception {
        allowUpload();
        manifest.putString("google_app_id", "1:app");
        MeasurementCore core = start(1000L, null);
        ServiceClient client = core.serviceClient;
        // Built through onWorker so it sees the state that start-up left.
        AppMetadata metadata = onWorker(core.scheduler, () -> client.createAppMetadata(false));
        ShadowLog.clear();
        // Runs on the test thread with the client already connected by start-up, so the send
        // reaches the binder, which posts to the engine's worker.
        new TaskRunnable(metadata, 10, client).run();
        // Waits on the engine's worker so the consent write has landed.
        onWorker(((ServiceBinder) client.service).engine.getScheduler(), () -> null);
        SharedPreferences engineStore = app.getSharedPreferences("measurement_service", 0);
        // The engine stores per package: "<package>.consent" holds the metadata's consent string
        // and "<package>.gmp_app_id" holds the app id.
        assertEquals(metadata.consent, engineStore.getString(app.getPackageName() + ".consent", null));
        assertEquals("1:app", engineStore.getString(app.getPackageName() + ".gmp_app_id", null));
        assertTrue(logged("Consent settings sent to service"));

        // With no service, the send must log a failure instead of reconnecting.
        client.disconnect();
        new TaskRunnable(metadata, 10, client).run();
        assertTrue(logged("Failed to send consent settings to service"));
        // A proxy whose every call throws RemoteException exercises the second failure path, whose
        // message differs and carries more text, hence the startsWith match.
        client.service = (MeasurementService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MeasurementService.class},
                (proxy, method, args) -> {
                    throw new RemoteException("down");
                });
        new TaskRunnable(metadata, 10, client).run();
        assertTrue(ShadowLog.getLogsForTag("FA").stream().anyMatch(item -> item.msg.startsWith("Failed to send consent settings to the service")));
    }

    @Test
    public void type8MergesDefaultAndPendingParams() throws Exception {
        allowUpload();
        manifest.putString("google_app_id", "1:app");
        // The defaults hold a string level and the pending params hold a numeric score.
        stored.edit().putString("default_event_parameters", "{\"level\":\"3\"}").putString("pending_parameters", "{\"score\":7}").commit();
        MeasurementCore core = start(1000L, null);
        Callable<Bundle> fetch = () -> {
            AtomicReference<Bundle> params = new AtomicReference<>();
            new TaskRunnable(core.api, 8, params).run();
            return params.get();
        };
        Bundle params = onWorker(core.scheduler, fetch);
        assertEquals("3", params.getString("level"));
        // The pending number comes back as a long.
        assertEquals(7L, params.getLong("score"));
        core.prefs.pendingParams.set(null);
        // With the pending params cleared, the defaults still come back.
        assertEquals("3", onWorker(core.scheduler, fetch).getString("level"));
    }

    @Test
    public void type11RunsAfterPendingTasksOnTheEngineWorker() throws Exception {
        MeasurementEngine engine = new MeasurementEngine(app);
        List<String> order = new ArrayList<>();
        onWorker(engine.getScheduler(), () -> {
            // Runs on the engine's worker, where a pending task is set up before the two-argument
            // TaskRunnable runs.
            engine.pendingTasks = new ArrayList<>(List.of(() -> order.add("pending")));
            new TaskRunnable(engine, () -> order.add("posted")).run();
            return null;
        });
        // The pending task runs before the posted one.
        assertEquals(List.of("pending", "posted"), order);
        // Off the engine's worker, the same TaskRunnable throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new TaskRunnable(engine, () -> order.add("off")).run());
    }
}
