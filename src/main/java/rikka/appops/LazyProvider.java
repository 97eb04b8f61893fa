package rikka.appops;

/**
 * A value made once by create(), the first time get() is asked for it; concurrent first calls
 * share the one value.
 */
public abstract class LazyProvider<T> {

    private T value;

    protected abstract T create();

    public final synchronized T get() {
        if (value == null) {
            value = create();
        }
        return value;
    }
}
