/*
 * Adapts a one-argument Kotlin function to a LiveData Observer and passes each changed value to
 * it. Two wrappers compare equal when the other object is both an Observer and a FunctionAdapter
 * and wraps an equal function. The hash code also comes from the function, so the same function
 * wrapped twice gives equal wrappers.
 */
package rikka.appops;

import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.functions.Function1;

import androidx.lifecycle.Observer;

public final class FunctionCallbackWrapper implements Observer, FunctionAdapter {
    public final Function1 function;

    public FunctionCallbackWrapper(Function1 function) {
        this.function = function;
    }

    @Override
    public final boolean equals(Object o) {
        boolean equal;
        if (o instanceof Observer && o instanceof FunctionAdapter) {
            Object other = ((FunctionAdapter) o).getFunctionDelegate();
            equal = ViewUtils.objectsEqual(function, other);
        } else {
            equal = false;
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        return function.hashCode();
    }

    @Override
    public final void onChanged(Object o) {
        function.invoke(o);
    }

    @Override
    public final Function1 getFunctionDelegate() {
        return function;
    }
}
