package rikka.appops;

/**
 * A mutable [LiveValue]
 */
public class ValueEmitter<T> extends MutableLiveValue<Resource<? extends T>> {
    public static final int DEFAULT_STATE = 0;

    public final void emitSuccess(T v) {
        // Success carries state 3, emitNext uses 1, and emitError uses 2 with a null value.
        setLatest(new Resource(3, v, ResourceErrors.NONE));
    }

    public final void emitNext(T v) {
        setLatest(new Resource(1, v, ResourceErrors.NONE));
    }

    public static void emitError(ValueEmitter valueEmitter, Throwable th) {
        valueEmitter.setLatest(new Resource(2, null, th));
    }
}
