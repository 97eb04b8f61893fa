package rikka.appops;

/**
 * Passes each LiveData value to the wrapped function. Two wrappers of the same function are equal,
 * with a hash code that matches.
 */
public final class CallbackObserver implements Observer, FunctionAdapter {

    public final UnaryFunction function;

    public CallbackObserver(UnaryFunction unaryFunction) {
        this.function = unaryFunction;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean z = false;
        if ((obj instanceof Observer) && (obj instanceof FunctionAdapter)) {
            return ViewUtils.isEqual(function, ((FunctionAdapter) obj).getFunction());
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
    public final UnaryFunction getFunction() {
        return function;
    }

}
