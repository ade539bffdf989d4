/*
 * Base class for measurement parts. Each part holds its MeasurementCore and reaches the context,
 * log, prefs, worker scheduler and service client through it. register sets the registered mark
 * exactly once, and checkInitialized and MeasurementCore.ensureModule test that mark.
 * MeasurementCore.ensureComponent instead tests the separate public initialized flag.
 */
package measurement;

import android.content.Context;

/* A part of the measurement core. Parts are created, registered on the core and initialized once. */
public abstract class Component {
    public final MeasurementCore core;
    public boolean initialized;
    boolean registered;

    protected Component(MeasurementCore core) {
        this.core = core;
    }

    public void onInitialize() {
    }

    public void register() {
        if (registered) {
            // A second register call throws, so each part can be registered only once.
            throw new IllegalStateException("Can't initialize twice");
        }
        registered = true;
    }

    public void checkInitialized() {
        if (!registered) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public void checkOnWorkerThread() {
        core.scheduler.checkOnWorkerThread();
    }

    public Context getContext() {
        return core.context;
    }

    public MeasurementLog getLog() {
        return core.log;
    }

    public MeasurementPrefs getPrefs() {
        return core.prefs;
    }

    public ServiceClient getServiceClient() {
        // Goes through MeasurementCore.getServiceClient, which throws until the core's service
        // client has been assigned and registered.
        return core.getServiceClient();
    }
}
