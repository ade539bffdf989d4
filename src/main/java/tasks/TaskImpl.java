/*
 * Holds a one-shot outcome guarded by its monitor: the first of setResult, setException or cancel
 * wins, and later calls are ignored. Listeners registered before completion are queued and run
 * after the lock is released, each on its own executor; listeners registered later run at once.
 * Each listener checks the outcome and acts only for its own kind. onSuccessTask chains a new task
 * through a ContinuationListener.
 */
package tasks;

import app.dispatch.TaskRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/* A task that completes once, with a result, an exception or cancellation. */
public final class TaskImpl extends Task {
    private boolean complete;
    private boolean canceled;
    private Object result;
    private Exception exception;
    /**
     * Set to null once the task is complete; whenComplete adds to it only while complete is false,
     * under the same lock.
     */
    private List<Runnable> callbacks = new ArrayList<>();

    public void setResult(Object value) {
        complete(value, null, false);
    }

    public void setException(Exception e) {
        complete(null, e, false);
    }

    public void cancel() {
        complete(null, null, true);
    }

    private void complete(Object value, Exception e, boolean cancel) {
        List<Runnable> pending;
        synchronized (this) {
            if (complete) {
                return;
            }
            complete = true;
            result = value;
            exception = e;
            canceled = cancel;
            // The list is swapped out under the lock so the callbacks run outside it, and other
            // threads calling getResult or adding listeners are not held up while they run.
            pending = callbacks;
            callbacks = null;
        }
        pending.forEach(Runnable::run);
    }

    @Override
    public synchronized Object getResult() {
        // Checked in order: not complete gives IllegalStateException, cancelled gives
        // CancellationException, an exception gives ExecutionFailure wrapping it, and otherwise
        // the result is returned, which may be null.
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (canceled) {
            throw new CancellationException("Task is already canceled");
        }
        if (exception != null) {
            throw new ExecutionFailure(exception);
        }
        return result;
    }

    /* Runs the callback on the executor once this task is complete (now if it already is). */
    private void whenComplete(Executor executor, Runnable callback) {
        synchronized (this) {
            if (!complete) {
                callbacks.add(() -> executor.execute(callback));
                return;
            }
        }
        // Already complete, so the callback is handed over outside the lock; with
        // ImmediateExecutor it runs before this method returns.
        executor.execute(callback);
    }

    public void addOnSuccessListener(Executor executor, ContinuationListener listener) {
        whenComplete(executor, () -> {
            if (!canceled && exception == null) {
                listener.succeed(result);
            }
        });
    }

    public void addOnFailureListener(Executor executor, ContinuationListener listener) {
        whenComplete(executor, () -> {
            if (exception != null) {
                listener.fail(exception);
            }
        });
    }

    public void addOnCanceledListener(Executor executor, ContinuationListener listener) {
        whenComplete(executor, () -> {
            if (canceled) {
                listener.cancel();
            }
        });
    }

    public TaskImpl onSuccessTask(Executor executor, SuccessContinuation continuation) {
        TaskImpl next = new TaskImpl();
        // A TaskRunnable of type 12 carries this task and a listener that completes next; next is
        // returned before the continuation has run.
        whenComplete(executor, new TaskRunnable(this, 12, new ContinuationListener(continuation, next)));
        return next;
    }
}
