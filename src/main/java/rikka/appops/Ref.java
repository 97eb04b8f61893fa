package rikka.appops;

/**
 * A mutable holder that a lambda can read after the value is set.
 */
public final class Ref<T> {
    public T value;
}
