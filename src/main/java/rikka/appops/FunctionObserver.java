package rikka.appops;

/**
 * Adapts a UnaryFunction to Observer. Equality follows the wrapped function, so two wrappers of
 * one function count as the same observer.
 */
public final class FunctionObserver implements Observer,FunctionAdapter {
    public final UnaryFunction function;

    public FunctionObserver(UnaryFunction function) {
        this.function = function;
    }

    @Override
    public final UnaryFunction getFunction() {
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
                && MathUtils.areEqual(function, ((FunctionAdapter) o).getFunction());
    }

    @Override
    public int hashCode() {
        return function.hashCode();
    }
}
