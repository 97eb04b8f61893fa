package rikka.appops;

/**
 * Declares two operations: reset, which returns nothing, and size, which returns an int.
 */
public interface SizedValue {
    void reset();

    int size();
}
