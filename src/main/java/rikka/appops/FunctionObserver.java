package rikka.appops;

import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.functions.Function1;

import androidx.lifecycle.Observer;

/**
 * Adapts a Function1 to Observer. Equality follows the wrapped function, so two wrappers of
 * one function count as the same observer.
 */
public final class FunctionObserver implements Observer,FunctionAdapter {
    public final Function1 function;

    public FunctionObserver(Function1 function) {
        this.function = function;
    }

    @Override
    public final Function1 getFunctionDelegate() {
        return function;
    }

    @Override
    public void onChanged(Object value) {
        function.invoke(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Observer
                && o instanceof FunctionAdapter
                && MathUtils.areEqual(function, ((FunctionAdapter) o).getFunctionDelegate());
    }

    @Override
    public int hashCode() {
        return function.hashCode();
    }
}
