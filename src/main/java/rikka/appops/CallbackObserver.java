/*
 * Adapts a Kotlin one-argument function into a LiveData Observer, passing each onChanged value to
 * it. Equality and hash code follow the wrapped function, so two adapters around the same function
 * compare equal.
 */
package rikka.appops;

import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.functions.Function1;

import androidx.lifecycle.Observer;

public final class CallbackObserver implements Observer, FunctionAdapter {

    public final Function1 function;

    public CallbackObserver(Function1 unaryFunction) {
        this.function = unaryFunction;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean z = false;
        // Equal only to an object that is both an Observer and a FunctionAdapter and whose
        // delegate matches this function under ViewUtils.isEqual.
        if ((obj instanceof Observer) && (obj instanceof FunctionAdapter)) {
            return ViewUtils.isEqual(function, ((FunctionAdapter) obj).getFunctionDelegate());
        }

        return z;
    }

    @Override
    public final int hashCode() {
        return function.hashCode();
    }

    @Override
    public final void onChanged(Object obj) {
        function.invoke(obj);
    }

    @Override
    public final Function1 getFunctionDelegate() {
        return function;
    }

}
