/*
 * Callback with one method, onAction, that takes no arguments and returns nothing.
 */
package rikka.appops;

public interface VoidCallback {
    void onAction();
}
