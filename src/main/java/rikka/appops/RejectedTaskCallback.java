/*
 * Runnable that calls fail on the saved RequestSpec with the saved RejectedExecutionException;
 * TaskExecutor posts it to the main thread when the pool refuses a task.
 */
package rikka.appops;

import java.util.concurrent.RejectedExecutionException;

public final class RejectedTaskCallback implements Runnable {
    public final RequestSpec val$spec;
    public final RejectedExecutionException val$exception;

    public RejectedTaskCallback(RequestSpec requestSpec, RejectedExecutionException rejectedExecutionException) {
        this.val$spec = requestSpec;
        this.val$exception = rejectedExecutionException;
    }

    @Override
    public final void run() {
        this.val$spec.fail(this.val$exception);
    }
}
