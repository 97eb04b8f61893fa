package rikka.appops;

/**
 * Equality and hash follow the wrapped function, so two wrappers of the same function are equal.
 */
public final class ObserverWrapper implements Observer, FunctionAdapter {

    public final UnaryFunction function;

    public ObserverWrapper(UnaryFunction function) {
        this.function = function;
    }

    @Override
    public void onChanged(Object t) {
        this.function.invoke(t);
    }

    @Override
    public UnaryFunction getFunction() {

        return this.function;
    }

    @Override
    public int hashCode() {
        return this.function.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        // The other object must be both an Observer and a FunctionAdapter to compare equal.
        if (other instanceof Observer && other instanceof FunctionAdapter) {
            UnaryFunction otherFunction = ((FunctionAdapter) other).getFunction();
            return ViewUtils.areEqual(this.function, (Object) otherFunction);
        }
        return false;
    }
}
