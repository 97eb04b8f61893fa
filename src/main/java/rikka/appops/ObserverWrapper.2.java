/*
 * Lets a plain function receive LiveData updates: onChanged forwards each value to the wrapped
 * function and discards its result.
 */
package rikka.appops;

import androidx.lifecycle.Observer;

// Adapts a function to the observer interface; two wrappers are equal when they wrap equal functions.
public final class ObserverWrapper implements Observer, AndroidXSafeParcelReader {
    public final UnaryFunction callback;

    public ObserverWrapper(UnaryFunction function) {
        this.callback = function;
    }

    @Override
    public boolean equals(Object other) {
        // Any object that is both an observer and this reader type can match, not only this class.
        if (other instanceof Observer && other instanceof AndroidXSafeParcelReader) {
            UnaryFunction otherFunction = ((AndroidXSafeParcelReader) other).getFunction();
            return MathUtils.isEqual(this.callback, otherFunction);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes by the wrapped function, which is consistent with equals.
        return this.callback.hashCode();
    }

    @Override
    public void onChanged(Object value) {
        this.callback.invoke(value);
    }

    @Override
    public UnaryFunction getFunction() {
        return this.callback;
    }
}
