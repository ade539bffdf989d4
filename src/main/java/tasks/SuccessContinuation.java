/*
 * Takes a successful result and returns the task that follows it, and may throw any Exception;
 * onSuccessTask takes one to build its next task.
 */
package tasks;

/* Turns a successful task's result into the next task. */
public interface SuccessContinuation {
    TaskImpl then(Object result) throws Exception;
}
