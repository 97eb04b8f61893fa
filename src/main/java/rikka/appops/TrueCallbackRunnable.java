/*
 * Runnable that passes Boolean.TRUE to the EventSink given at construction each time it runs, so a
 * fixed true result can be posted as a task.
 */
package rikka.appops;

public final class TrueCallbackRunnable implements Runnable {

    public final EventSink callback;

    public TrueCallbackRunnable(EventSink callback) {
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.callback.accept(Boolean.TRUE);
    }
}
