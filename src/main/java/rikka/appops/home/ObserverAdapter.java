package rikka.appops.home;

import kotlin.jvm.internal.FunctionAdapter;

import androidx.lifecycle.Observer;
import kotlin.jvm.functions.Function1;
import rikka.appops.ViewUtils;

/**
 * Equality and hash follow the wrapped function, so two adapters around equal handlers compare
 * equal as observers.
 */
public final class ObserverAdapter implements Observer, FunctionAdapter {
    public final Function1 function;

    public ObserverAdapter(ModeChangeHandler handler) {
        this.function = handler;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Observer && (obj instanceof FunctionAdapter)) {
            return ViewUtils.areEqual(this.function, ((FunctionAdapter) obj).getFunctionDelegate());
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
    public Function1 getFunctionDelegate() {
        return this.function;
    }
}
