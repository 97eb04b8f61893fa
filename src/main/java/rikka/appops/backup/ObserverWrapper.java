package rikka.appops.backup;

import rikka.appops.FunctionAdapter;
import rikka.appops.Observer;
import rikka.appops.UnaryFunction;
import rikka.appops.ViewUtils;

/**
 * Adapts a UnaryFunction to Observer. Equality and hashCode follow the wrapped function, so two
 * wrappers around the same handler count as one observer.
 */
public final class ObserverWrapper implements Observer, FunctionAdapter {

    public final UnaryFunction function;

    public ObserverWrapper(ProgressVisibilityHandler handler) {
        this.function = handler;
    }

    @Override
    public final boolean equals(Object obj) {
        if ((obj instanceof Observer) && (obj instanceof FunctionAdapter)) {
            return ViewUtils.areEqual(this.function, ((FunctionAdapter) obj).getFunctionDelegate());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.function.hashCode();
    }

    @Override
    public final void onChanged(Object obj) {
        this.function.invoke(obj);
    }

    @Override
    public final UnaryFunction getFunctionDelegate() {
        return this.function;
    }
}
