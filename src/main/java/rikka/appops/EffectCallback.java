/*
 * Declares onStart and onEnd hooks plus a shared static ArrayUtils instance.
 */
package rikka.appops;

public interface EffectCallback {
    ArrayUtils utils = new ArrayUtils();

    void onStart();

    void onEnd();
}
