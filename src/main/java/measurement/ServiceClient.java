/*
 * Runs measurement work on the app's worker against a MeasurementService and connects lazily: the
 * first runOrQueue builds a ServiceBinder over a new MeasurementEngine, then runs the queued work.
 * Tasks read the shared service field when they run, so after disconnect later sends log failures
 * until the next runOrQueue reconnects. The metadata carries the api's consent, or the stored
 * consent when the api has none.
 */
package measurement;

import android.os.RemoteException;

import app.dispatch.TaskRunnable;
import com.google.android.gms.measurement.internal.AppMetadata;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/* The app's side of the measurement service; it connects to an in-process service on first use. */
public final class ServiceClient extends Component {
    /**
     * Volatile because tasks and tests read and replace it outside runOrQueue; null before the
     * first connection and after disconnect.
     */
    public volatile MeasurementService service;
    /**
     * Touched only by runOrQueue, which is limited to the worker, and by resetConnection.
     */
    private final List<Runnable> queued = new ArrayList<>();

    public ServiceClient(MeasurementCore core) {
        super(core);
    }

    public AppMetadata createAppMetadata(boolean forUpload) {
        AppInfo appInfo = core.getAppInfo();
        ConsentSettings consent = core.api.consent;
        // The api's in-memory consent wins over the stored one; either is passed in its string
        // form.
        return new AppMetadata(appInfo.getPackageName(), appInfo.getGmpAppId(), appInfo.adMobAppId,
                String.valueOf(consent == null ? getPrefs().getConsent() : consent));
    }

    /* Runs the task at once when connected; else queues it and connects, which runs the queue. */
    public void runOrQueue(Runnable task) {
        // Throws unless called on the worker, which keeps the queue on one thread.
        checkOnWorkerThread();
        if (service != null) {
            task.run();
            return;
        }
        // The connection is made synchronously, so in both branches the task runs before this
        // method returns.
        queued.add(task);
        // A new engine is built whenever the service is null, so after disconnect the next call
        // gets a fresh engine rather than the old one.
        service = new ServiceBinder(new MeasurementEngine(getContext()));
        for (Runnable next : queued) {
            next.run();
        }
        queued.clear();
    }

    public void disconnect() {
        service = null;
    }

    /**
     * Drops queued tasks without running them; the connection itself stays.
     */
    public void resetConnection() {
        queued.clear();
    }

    public void onSent() {
        getLog().debug.log("Consent settings sent to service");
    }

    /* The api's cached id, else the service's; a fetched id is kept while analytics storage is granted. */
    public void fetchInstanceId(AtomicReference<String> id) {
        MeasurementApi api = core.api;
        // A cached id answers at once, without touching the service or the worker check.
        if (api.instanceId != null) {
            id.set(api.instanceId);
            return;
        }
        AppMetadata app = createAppMetadata(false);
        // Runs before this call returns, so the caller can read id right after.
        runOrQueue(() -> {
            try {
                id.set(service.getAppInstanceId(app));
            } catch (RemoteException e) {
                getLog().error.logValue(e, "Failed to get app instance id");
                return;
            }
            // Without analytics storage consent the id still reaches the caller, but it is neither
            // cached nor stored.
            if (getPrefs().getConsent().isGranted(ConsentSettings.Type.ANALYTICS_STORAGE)) {
                api.setInstanceId(id.get());
                getPrefs().instanceId.set(id.get());
            }
        });
    }

    public void sendConsentSettings() {
        // Type 10 TaskRunnable; the tests expect it to log success, or a failure when there is no
        // service or the call throws.
        runOrQueue(new TaskRunnable(createAppMetadata(false), 10, this));
    }
}
