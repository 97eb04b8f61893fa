/*
 * Single-method contract for anything whose pending work can be cancelled.
 */
package rikka.appops;

public interface Cancelable {
    void cancel();
}
