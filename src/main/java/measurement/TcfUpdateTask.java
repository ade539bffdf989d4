/*
 * Posted to the worker to make the api re-read the TCF data; the core and type passed to the
 * constructor are not kept.
 */
package measurement;

/* Refreshes the consent from the TCF data on the worker. */
public final class TcfUpdateTask implements Runnable {
    private final MeasurementApi api;

    public TcfUpdateTask(MeasurementApi api, MeasurementCore core, int type) {
        this.api = api;
    }

    @Override
    public void run() {
        api.refreshTcfData();
    }
}
