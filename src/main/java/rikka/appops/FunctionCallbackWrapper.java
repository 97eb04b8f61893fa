package rikka.appops;

/**
 * Adapts a UnaryFunction to a LiveData Observer. Equality and hash follow the wrapped function, so
 * two wrappers of the same function compare equal.
 */
public final class FunctionCallbackWrapper implements Observer, FunctionAdapter {
    public final UnaryFunction function;

    public FunctionCallbackWrapper(UnaryFunction function) {
        this.function = function;
    }

    @Override
    public final boolean equals(Object o) {
        boolean equal;
        if (o instanceof Observer && o instanceof FunctionAdapter) {
            UnaryFunction other = ((FunctionAdapter) o).getFunction();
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
        // The function's return value is ignored.
        function.invoke(o);
    }

    @Override
    public final UnaryFunction getFunction() {
        return function;
    }
}
