/*
 * Callback interface with a single method that takes no arguments and returns nothing.
 */
package rikka.appops;

public interface ActionListener {
    void onAction();
}
