/*
 * Decides one shared result at most once and hands it to complete on every call. awaitValue runs
 * prepare only while the decision is still undecided, then publishes that result with
 * compare-and-set; if another thread won the race, the winner's result is used instead, so racing
 * callers may each run prepare yet all see the same decision.
 */
package rikka.appops;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class ConsensusLazy<T> extends PendingOperation {

    public static final AtomicReferenceFieldUpdater consensusUpdater = AtomicReferenceFieldUpdater.newUpdater(ConsensusLazy.class,
            Object.class, "_consensus");
    /**
     * Holds the UNDECIDED marker until the first successful compare-and-set replaces it.
     */
    private volatile Object _consensus = ArrayUtils.UNDECIDED;

    @Override
    public final Object awaitValue(Object value) {
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = consensusUpdater;
        Object decision = atomicReferenceFieldUpdater.get(this);
        Symbol symbol = ArrayUtils.UNDECIDED;
        if (decision == symbol) {
            Object prepare = prepare(value);
            // Re-read after prepare, since another thread may have decided while it ran.
            decision = atomicReferenceFieldUpdater.get(this);
            if (decision == symbol) {
                boolean decided = false;
                // Publish the prepared result unless another thread decided first.
                while (true) {
                    if (atomicReferenceFieldUpdater.compareAndSet(this, symbol, prepare)) {
                        decided = true;
                        break;
                    } else if (atomicReferenceFieldUpdater.get(this) != symbol) {
                        break;
                    }
                }
                if (decided) {
                    decision = prepare;
                } else {
                    decision = atomicReferenceFieldUpdater.get(this);
                }
            }
        }
        complete((T) value, decision);
        return decision;
    }

    public abstract void complete(T t, Object obj);

    public abstract Symbol prepare(Object obj);
}
