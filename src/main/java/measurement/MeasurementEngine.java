/*
 * Keeps per-app records in one private SharedPreferences file, with every key prefixed by the
 * app's package name; for package p the keys are p.gmp_app_id, p.admob_app_id, p.consent,
 * p.default_params and p.app_instance_id. The file is opened lazily by ensureStarted, which must
 * run before any method that reads or writes it. Default params reuse BundlePref's JSON helpers.
 */
package measurement;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.measurement.internal.AppMetadata;

import java.util.List;
import java.util.UUID;

/* The service side of measurement: keeps each app's records in its own SharedPreferences file. */
public final class MeasurementEngine {
    private final Context context;
    /**
     * A scheduler of the engine's own, separate from any MeasurementCore's.
     */
    private final WorkerScheduler scheduler = new WorkerScheduler();
    private SharedPreferences store;
    public List<Runnable> pendingTasks;

    public MeasurementEngine(Context context) {
        this.context = context;
    }

    public WorkerScheduler getScheduler() {
        return scheduler;
    }

    public void ensureStarted() {
        if (store == null) {
            // Opened only on the first call; later calls keep the same instance.
            store = context.getSharedPreferences("measurement_service", Context.MODE_PRIVATE);
        }
    }

    public void processApp(AppMetadata app) {
        // A null id or consent is written as null, which removes that key.
        store.edit().putString(app.packageName + ".gmp_app_id", app.getGmpAppId()).putString(app.packageName + ".admob_app_id", app.adMobAppId)
                .putString(app.packageName + ".consent", app.consent).apply();
    }

    public void runPending() {
        // size is read on every pass, so tasks added while the loop runs are also run before the
        // list is cleared.
        for (int i = 0; i < pendingTasks.size(); i++) {
            pendingTasks.get(i).run();
        }
        pendingTasks.clear();
    }

    void setDefaultParams(String packageName, Bundle params) {
        store.edit().putString(packageName + ".default_params", params == null ? null : BundlePref.toJson(params)).apply();
    }

    Bundle getDefaultParams(String packageName) {
        // Gives an empty Bundle rather than null when nothing is stored.
        return BundlePref.fromJson(store.getString(packageName + ".default_params", null));
    }

    /* Made once for each app. */
    String getAppInstanceId(String packageName) {
        String id = store.getString(packageName + ".app_instance_id", null);
        if (id == null) {
            // Later calls return the stored id; a new one is made only if the key is gone.
            id = UUID.randomUUID().toString();
            store.edit().putString(packageName + ".app_instance_id", id).apply();
        }
        return id;
    }
}
