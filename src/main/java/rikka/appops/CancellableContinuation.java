/*
 * A continuation that takes its result at most once. An atomic decision word decides between
 * claiming the result on the spot and dispatching it through the intercepted delegate.
 */
package rikka.appops;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class CancellableContinuation<T> extends CancellableBase<T> {

    /**
     * Decision word: 0 is undecided, 1 means resume must dispatch, and any other value makes
     * resume throw. It is read and changed only through decisionUpdater.
     */
    private volatile int _decision;
    public static final AtomicIntegerFieldUpdater decisionUpdater = AtomicIntegerFieldUpdater.newUpdater(CancellableContinuation.class, "_decision");

    @Override
    public final void resumeWith(Object value)
    {
        resume(value);
    }

    @Override
    public final void resume(Object object) {
        boolean resumed;
        // The loop retries when compareAndSet loses a race, so the decision word is read again.
        while(true)
        {
            AtomicIntegerFieldUpdater updater = decisionUpdater;
            int decision = updater.get(this);
            resumed = false;
            if (decision != 0) {
                if (decision != 1) {
                    throw new IllegalStateException("Already resumed".toString());
                }
                break;
            }
            // Still undecided: take the result here instead of dispatching it.
            if (updater.compareAndSet(this, 0, 2)) {
                resumed = true;
                break;
            }
        }
        if (resumed)
            return;

        // Reached only when the decision was 1: the value is wrapped as a state and dispatched on
        // the intercepted delegate.
        ArrayUtils.dispatch(MathUtils.intercepted(delegate), ArrayUtils.toState(object), null);
    }

    protected CancellableContinuation() {
        super(null, null);
    }
}
