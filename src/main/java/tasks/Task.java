package tasks;

/* The result of an asynchronous operation. */
public abstract class Task {
    /* Throws ExecutionFailure when failed, CancellationException when cancelled. */
    public abstract Object getResult();
}
