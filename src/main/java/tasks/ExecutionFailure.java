/*
 * Thrown by TaskImpl.getResult with the task's exception as its cause; it is unchecked, so callers
 * need no throws clause.
 */
package tasks;

/* Wraps a failed task's exception. */
public final class ExecutionFailure extends RuntimeException {
    public ExecutionFailure(Throwable cause) {
        super(cause);
    }
}
