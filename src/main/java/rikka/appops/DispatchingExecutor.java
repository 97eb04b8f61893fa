/*
 * Executor whose mode picks the thread: mode 0 hands the runnable to the shared main dispatcher,
 * and any other mode runs it at once on the caller's thread.
 */
package rikka.appops;

import java.util.concurrent.Executor;

public final class DispatchingExecutor implements Executor {
    public final int mode;

    public DispatchingExecutor(int mode) {
        this.mode = mode;
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 0:
                ExecutorHolder.getInstance().dispatchers.main.execute(runnable);
                break;
            case 1:
            // Mode 1 and every unlisted mode run synchronously, so execute returns only after the
            // runnable finishes.
            default:
                runnable.run();
        }
    }
}
