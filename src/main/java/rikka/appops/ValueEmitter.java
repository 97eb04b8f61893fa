package rikka.appops;

/**
 * A mutable [LiveValue] of a {@link Resource}: status 1 carries the loaded value, 2 an error and 3
 * a value while loading (progress).
 */
public class ValueEmitter<T> extends MutableLiveValue<Resource<? extends T>> {
    public static final int DEFAULT_STATE = 0;

    public final void emitSuccess(T v) {
        // State 3: loading, with the value so far; emitNext (1) hands over the loaded value, and
        // emitError uses 2 with a null value.
        setLatest(new Resource(3, v, null));
    }

    public final void emitNext(T v) {
        setLatest(new Resource(1, v, null));
    }

    public final void emitError(Throwable th) {
        emitError(this, th);
    }

    public static void emitError(ValueEmitter valueEmitter, Throwable th) {
        valueEmitter.setLatest(new Resource(2, null, th));
    }
}
