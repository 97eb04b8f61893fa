/*
 * Adapts a Kotlin function to a LiveData Observer: onChanged passes each value to the wrapped
 * function. equals and hashCode go by the wrapped function, so two observers around the same
 * function count as equal.
 */
package rikka.appops.backup;

import androidx.lifecycle.Observer;

import java.util.Objects;

import kotlin.jvm.functions.Function1;

public final class FunctionObserver implements Observer<Object> {
    public final Function1<Object, ?> function;

    public FunctionObserver(StateObserver stateObserver) {
        this.function = stateObserver;
    }

    public final Function1<Object, ?> getFunction() {
        return this.function;
    }

    @Override
    public final void onChanged(Object obj) {
        this.function.invoke(obj);
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof FunctionObserver && Objects.equals(this.function, ((FunctionObserver) obj).getFunction());
    }

    @Override
    public final int hashCode() {
        return this.function.hashCode();
    }
}
