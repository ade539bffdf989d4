/*
 * Runs measurement work one task at a time on a single daemon thread and lets code assert that it
 * is on that thread. The thread factory records each thread it creates, and checkOnWorkerThread
 * compares the current thread with that record.
 */
package measurement;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/* Runs posted tasks in order on one worker thread. */
public final class WorkerScheduler {
    private volatile Thread worker;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "measurement-worker");
        // Daemon, so a pending task never keeps the JVM alive.
        thread.setDaemon(true);
        // Set when the executor creates its thread on the first post; before that, every check
        // throws.
        worker = thread;
        return thread;
    });

    public void post(Runnable task) {
        executor.execute(task);
    }

    public void checkOnWorkerThread() {
        if (Thread.currentThread() != worker) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }
}
