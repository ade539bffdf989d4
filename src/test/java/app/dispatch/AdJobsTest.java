/*
 * Runs each ad-side TaskRunnable type under Robolectric on the test thread and checks its effect
 * on the object passed in. The effects are a view added to a container, a future cancelled,
 * JavaScript sent to a web view, stored settings set on a future, an error forwarded, and decoder
 * counters delivered to analytics listeners.
 */
package app.dispatch;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.internal.client.ClientConfig;
import com.google.android.gms.ads.internal.client.ErrorInfo;
import com.google.android.gms.internal.ads.*;

import dynamic.WrappedObject;
import runtime.AdRuntime;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void noOpStubIgnoresConfig() {
        NoOpAdStub stub = new NoOpAdStub();
        stub.applyConfig(new ClientConfig());
        // applyConfig leaves the stub a no-op.
        assertTrue(stub.isNoOp());
    }

    @Test
    public void type0AddsUnwrappedViewToContainer() {
        AdViewHost host = new AdViewHost(new FrameLayout(context));
        View view = new View(context);
        // The view goes in wrapped and must come out unwrapped as the container's first child.
        new TaskRunnable(host, 0, new WrappedObject(view)).run();
        assertSame(view, host.container.getChildAt(0));
    }

    @Test
    public void type1CancelsInnerOnlyWhenOuterCancelled() {
        SettableAdFuture<String> outer = new SettableAdFuture<>();
        SettableAdFuture<String> inner = new SettableAdFuture<>();
        // A completed outer future leaves the inner one alone; only a cancelled outer future
        // cancels it.
        outer.set("done");
        new TaskRunnable(outer, 1, inner).run();
        assertFalse(inner.isCancelled());

        SettableAdFuture<String> cancelled = new SettableAdFuture<>();
        cancelled.cancel(true);
        new TaskRunnable(cancelled, 1, inner).run();
        assertTrue(inner.isCancelled());
    }

    @Test
    public void type2SendsActiveViewUpdateToWebView() throws Exception {
        AdWebView webView = new AdWebView(context);
        JSONObject json = new JSONObject().put("visible", true);
        new TaskRunnable(new ActiveViewTracker(webView), 2, json).run();
        // The JSON is passed to AFMA_updateActiveView in a single script call.
        assertEquals("AFMA_updateActiveView({\"visible\":true});",
                Shadows.shadowOf(webView).getLastEvaluatedJavascript());
    }

    private void storeAndRunType3(String stored, SettableAdFuture<String> future) {
        // commit writes synchronously and initialize reopens the file, so type 3 reads the value
        // just stored.
        context.getSharedPreferences(AdRuntime.PREFS_FILE, 0).edit().putString(AdRuntime.SETTINGS_KEY, stored).commit();
        AdRuntime.instance.prefsHolder.initialize(context);
        new TaskRunnable(null, 3, future).run();
    }

    @Test
    public void type3SetsStoredSettingsOrFails() throws Exception {
        SettableAdFuture<String> future = new SettableAdFuture<>();
        storeAndRunType3("{\"a\":1}", future);
        assertEquals("{\"a\":1}", future.get());
        // A missing or an empty stored value fails the future, and with a plain Exception rather
        // than a subclass.
        for (String stored : new String[] {null, ""}) {
            SettableAdFuture<String> failed = new SettableAdFuture<>();
            storeAndRunType3(stored, failed);
            ExecutionException e = assertThrows(ExecutionException.class, failed::get);
            assertSame(Exception.class, e.getCause().getClass());
        }
    }

    @Test
    public void type4ForwardsErrorToListener() {
        List<ErrorInfo> received = new ArrayList<>();
        ErrorInfo error = new ErrorInfo(3, "no fill");
        new TaskRunnable(new AdEventForwarder(received::add), 4, error).run();
        assertEquals(List.of(error), received);
    }

    @Test
    public void type5SendsCountersToEachAnalyticsListener() {
        PlayerImpl player = new PlayerImpl();
        AnalyticsCollector collector = player.player.analyticsCollector;
        MediaPeriodId reading = new MediaPeriodId();
        collector.periodQueue.readingPeriodId = reading;
        List<ListenerEvent> events = new ArrayList<>();
        AnalyticsCollector.Listener listener = (time, id, event) -> {
            // Every event must carry id 1013.
            assertEquals(1013, id);
            events.add(event);
        };
        collector.addListener(listener);
        // Adding the same listener twice delivers the event twice.
        collector.addListener(listener);
        DecoderCounters counters = new DecoderCounters();
        new TaskRunnable(new AdPlayerListener(player), 5, counters).run();
        assertEquals(2, events.size());
        assertSame(counters, events.get(0).counters);
        assertSame(reading, events.get(0).eventTime.periodId);
        // The event time must match SystemClock.elapsedRealtime as read after the run.
        assertEquals(SystemClock.elapsedRealtime(), events.get(0).eventTime.realtimeMs);
    }
}
