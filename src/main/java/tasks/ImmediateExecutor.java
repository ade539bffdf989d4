/*
 * Runs each command synchronously on the calling thread, so a callback finishes before execute
 * returns.
 */
package tasks;

import java.util.concurrent.Executor;

public final class ImmediateExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
