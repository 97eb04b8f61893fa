/*
 * Callback that receives a Listener through its single accept method.
 */
package rikka.appops;

public interface ResultCallback extends BaseListener {
    void accept(Listener listener);
}
