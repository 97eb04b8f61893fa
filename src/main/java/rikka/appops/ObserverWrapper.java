/*
 * Adapts a Kotlin one-argument function to a LiveData Observer. Equality and hash code follow the
 * wrapped function, so two wrappers around the same function are treated as the same observer.
 */
package rikka.appops;

import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.functions.Function1;

import androidx.lifecycle.Observer;

public final class ObserverWrapper implements Observer, FunctionAdapter {

    public final Function1 function;

    public ObserverWrapper(Function1 function) {
        this.function = function;
    }

    @Override
    public void onChanged(Object t) {
        this.function.invoke(t);
    }

    @Override
    public Function1 getFunctionDelegate() {

        return this.function;
    }

    @Override
    public int hashCode() {
        return this.function.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        // Any Observer that also exposes a function delegate can be equal to this one, even if it
        // is a different class, as long as the delegates compare equal.
        if (other instanceof Observer && other instanceof FunctionAdapter) {
            Object otherFunction = ((FunctionAdapter) other).getFunctionDelegate();
            return ViewUtils.areEqual(this.function, (Object) otherFunction);
        }
        return false;
    }
}
