/*
 * Lets a Kotlin one-argument function act as a LiveData Observer by passing each onChanged value
 * to it. Equality and hash code come from the wrapped function. Two wrappers around the same
 * function therefore compare equal, even though they are different instances.
 */
package rikka.appops;

import kotlin.jvm.internal.FunctionAdapter;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

public final class ListenerWrapper implements Observer,FunctionAdapter {
    public final Function1 wrapped;

    public ListenerWrapper(Function1 function){
        wrapped=function;
    }

    @Override
    public final boolean equals(final Object o) {
        boolean b;
        // Only objects that are both an Observer and a FunctionAdapter can be equal;
        // ViewUtils.isSameFunction compares the two delegates.
        if (o instanceof Observer && o instanceof FunctionAdapter) {
            b = ViewUtils.isSameFunction(this.wrapped, ((FunctionAdapter)o).getFunctionDelegate());
        }
        else {
            b = false;
        }
        return b;
    }

    @Override
    public final int hashCode() {
        return this.wrapped.hashCode();
    }

    @Override
    public final void onChanged(Object value) {
        wrapped.invoke(value);
    }

    @Override
    public final Function1 getFunctionDelegate() {
        return this.wrapped;
    }

}
