/*
 * Once start has run, listens to the application's activity lifecycle. On every resume and pause
 * it posts a task to the core's worker that replaces prefs.sessionData with a fresh Bundle. All
 * other lifecycle events are ignored.
 */
package measurement;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/* Keeps the time of the app's last activity change in prefs.sessionData. */
public final class CoreMonitor implements Application.ActivityLifecycleCallbacks {
    private final MeasurementCore core;

    public CoreMonitor(MeasurementCore core) {
        this.core = core;
    }

    public void start() {
        ((Application) core.context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    private void touch() {
        core.scheduler.post(() -> {
            Bundle session = new Bundle();
            // The time is read when the worker runs the task, not when the callback fired. The new
            // Bundle replaces whatever was stored, so it holds only last_activity.
            session.putLong("last_activity", System.currentTimeMillis());
            core.prefs.sessionData.set(session);
        });
    }

    @Override
    public void onActivityResumed(Activity activity) {
        touch();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        touch();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
