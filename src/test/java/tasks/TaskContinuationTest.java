/*
 * Checks how onSuccessTask chains a task-returning continuation onto a source task. Once the
 * source succeeds, the returned task follows the inner task's outcome. A source failure or
 * cancellation, a throwing continuation, or a null returned task each end it without a result.
 */
package tasks;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.concurrent.CancellationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskContinuationTest {
    /**
     * JUnit creates a new instance for each test, so every test starts with an uncompleted source.
     */
    private final TaskImpl source = new TaskImpl();

    private TaskImpl chain(SuccessContinuation continuation) {
        // The tests expect the continuation to have run by the time setResult returns.
        return source.onSuccessTask(TaskExecutors.immediate, continuation);
    }

    private static Throwable failure(TaskImpl task) {
        // Failures come back wrapped in ExecutionFailure, and the cause holds the original
        // throwable.
        return assertThrows(ExecutionFailure.class, task::getResult).getCause();
    }

    @Test
    public void continuationTaskResultReachesReturnedTask() {
        TaskImpl inner = new TaskImpl();
        TaskImpl next = chain(value -> {
            assertEquals("in", value);
            return inner;
        });
        source.setResult("in");
        // The source is done but inner is pending, so next has no result yet.
        assertThrows(IllegalStateException.class, next::getResult);
        inner.setResult("out");
        assertEquals("out", next.getResult());
    }

    @Test
    public void sourceFailureGivesOriginalCause() {
        TaskImpl next = chain(value -> new TaskImpl());
        IOException cause = new IOException("lost");
        source.setException(cause);
        // assertSame requires the very instance passed to setException.
        assertSame(cause, failure(next));
    }

    @Test
    public void sourceCancellationCancels() {
        TaskImpl next = chain(value -> new TaskImpl());
        source.cancel();
        assertThrows(CancellationException.class, next::getResult);
    }

    @Test
    public void throwingContinuationFails() {
        IllegalArgumentException thrown = new IllegalArgumentException();
        TaskImpl next = chain(value -> {
            throw thrown;
        });
        source.setResult("in");
        assertSame(thrown, failure(next));
    }

    @Test
    public void nullContinuationTaskFails() {
        TaskImpl next = chain(value -> null);
        source.setResult("in");
        Throwable cause = failure(next);
        // An exact class match, so a subclass of NullPointerException would fail.
        assertSame(NullPointerException.class, cause.getClass());
        assertEquals("Continuation returned null", cause.getMessage());
    }
}
