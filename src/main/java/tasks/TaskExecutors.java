/*
 * Shares one ImmediateExecutor for callers that want listeners to run on the completing or
 * registering thread.
 */
package tasks;

public final class TaskExecutors {
    public static final ImmediateExecutor immediate = new ImmediateExecutor();
}
