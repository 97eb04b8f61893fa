package rikka.appops.backup;

import rikka.appops.FunctionAdapter;
import rikka.appops.Observer;
import rikka.appops.UnaryFunction;
import rikka.appops.ViewUtils;

/**
 * Adapts a one-argument function to an observer.
 */
public final class FunctionObserver implements Observer, FunctionAdapter {
    public final UnaryFunction function;

    public FunctionObserver(StateObserver stateObserver) {
        this.function = stateObserver;
    }

    @Override
    public final UnaryFunction getFunction() {
        return this.function;
    }

    @Override
    public final void onChanged(Object obj) {
        this.function.invoke(obj);
    }

    @Override
    public final boolean equals(Object obj) {
        // Two wrappers around the same function count as the same observer, so registering or
        // removing by a fresh wrapper still matches.
        return obj instanceof Observer && (obj instanceof FunctionAdapter) && ViewUtils.areEqual(this.function, ((FunctionAdapter) obj).getFunction());
    }

    @Override
    public final int hashCode() {
        return this.function.hashCode();
    }
}
