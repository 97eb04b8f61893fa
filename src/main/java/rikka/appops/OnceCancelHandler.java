/*
 * Wraps a throwable handler so it runs at most once: cancel flips _invoked from 0 to 1 with
 * compare-and-set, and only the winning call runs the handler, even under concurrent calls.
 */
package rikka.appops;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class OnceCancelHandler extends AbstractStateHolder {
    private volatile int _invoked = 0;
    public static final AtomicIntegerFieldUpdater INVOKED_UPDATER = AtomicIntegerFieldUpdater.newUpdater(OnceCancelHandler.class, "_invoked");
    public final UnaryCallback<Throwable, UnitSingleton> handler;

    public OnceCancelHandler(ThrowableHandler handler) {
        this.handler = handler;
    }

    @Override
    public final Object invoke(Object obj) {
        cancel((Throwable) obj);
        return UnitSingleton.INSTANCE;
    }

    @Override // rikka.appops.AbstractStateHolder
    public final void cancel(Throwable th) {
        if (INVOKED_UPDATER.compareAndSet(this, 0, 1)) {
            this.handler.invoke(th);
        }
    }
}
