package rikka.appops;

/**
 * Runnable that forwards run to the TrueCallbackRunnable given at construction, which callers only
 * see as a plain Runnable.
 */
public final class RunnableWrapper implements Runnable {
    public final Runnable delegate;

    public RunnableWrapper(TrueCallbackRunnable runnable) {
        this.delegate = runnable;
    }

    @Override
    public void run() {
        delegate.run();
    }
}
