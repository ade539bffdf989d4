/*
 * Links one result TaskImpl to success, failure and cancellation callbacks, each of which forwards
 * to the result; the continuation is public for the code that runs it.
 */
package tasks;

/* Completes the result task with the outcome of the task its continuation returns. */
public final class ContinuationListener {
    public final SuccessContinuation continuation;
    private final TaskImpl result;

    public ContinuationListener(SuccessContinuation continuation, TaskImpl result) {
        this.continuation = continuation;
        this.result = result;
    }

    public void succeed(Object value) {
        // Ignored when the result task is already complete, because TaskImpl keeps only the first
        // outcome.
        result.setResult(value);
    }

    public void fail(Exception e) {
        result.setException(e);
    }

    public void cancel() {
        result.cancel();
    }
}
