/*
 * Implements MeasurementService inside the process on top of a MeasurementEngine, turning each
 * call into a task on the engine's scheduler. Writes are fire-and-forget posts. Reads post a
 * FutureTask that starts the engine first, then block the caller until the worker returns the
 * answer or fails.
 */
package measurement;

import android.os.Bundle;
import android.os.RemoteException;

import app.dispatch.TaskRunnable;
import com.google.android.gms.measurement.internal.AppMetadata;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/* The in-process service: writes are posted to the engine's worker, reads are answered there too. */
public final class ServiceBinder implements MeasurementService {
    public final MeasurementEngine engine;

    public ServiceBinder(MeasurementEngine engine) {
        this.engine = engine;
    }

    @Override
    public void sendConsentSettings(AppMetadata app) {
        // Posted as a TaskRunnable of type 7 that holds the app metadata and this binder; the
        // method returns before the engine handles it.
        engine.getScheduler().post(new TaskRunnable(app, 7, this));
    }

    @Override
    public void setDefaultEventParameters(Bundle params, AppMetadata app) {
        // Only the package name from the metadata keys the stored params.
        engine.getScheduler().post(new TaskRunnable(engine, () -> engine.setDefaultParams(app.packageName, params)));
    }

    @Override
    public Bundle getDefaultEventParameters(AppMetadata app) throws RemoteException {
        return read(() -> engine.getDefaultParams(app.packageName));
    }

    @Override
    public String getAppInstanceId(AppMetadata app) throws RemoteException {
        return read(() -> engine.getAppInstanceId(app.packageName));
    }

    private <T> T read(Callable<T> query) throws RemoteException {
        FutureTask<T> answer = new FutureTask<>(() -> {
            // Started inside the task, so the engine's start-up has run on its worker before any
            // query reads its state.
            engine.ensureStarted();
            return query.call();
        });
        engine.getScheduler().post(answer);
        try {
            // Blocks with no timeout until the worker has run the task.
            return answer.get();
        } catch (Exception e) {
            // Every failure, whether the query threw (wrapped in ExecutionException) or the wait
            // was interrupted, reaches the caller as a RemoteException that holds only the
            // exception's text.
            throw new RemoteException(String.valueOf(e));
        }
    }
}
