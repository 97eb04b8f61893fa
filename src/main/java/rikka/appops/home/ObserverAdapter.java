package rikka.appops.home;

import rikka.appops.FunctionAdapter;
import rikka.appops.Observer;
import rikka.appops.UnaryFunction;
import rikka.appops.ViewUtils;

/**
 * Equality and hash follow the wrapped function, so two adapters around equal handlers compare
 * equal as observers.
 */
public final class ObserverAdapter implements Observer, FunctionAdapter {
    public final UnaryFunction function;

    public ObserverAdapter(ModeChangeHandler handler) {
        this.function = handler;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Observer && (obj instanceof FunctionAdapter)) {
            return ViewUtils.areEqual(this.function, ((FunctionAdapter) obj).getFunction());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return function.hashCode();
    }

    @Override
    public void accept(Object obj) {
        this.function.invoke(obj);
    }

    @Override
    public UnaryFunction getFunction() {
        return this.function;
    }
}
