/*
 * Executor that runs each task synchronously on the calling thread, inside execute.
 */
package rikka.appops;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {
    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        runnable.run();
    }
}
