/*
 * Single-method callback whose onEvent takes no arguments and returns nothing.
 */
package rikka.appops;

public interface ActionCallback<T> {
    void onEvent();
}
