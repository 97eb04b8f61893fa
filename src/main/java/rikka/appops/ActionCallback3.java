/*
 * Declares three lifecycle callbacks an implementer receives: start, stop and clear.
 */
package rikka.appops;

public interface ActionCallback3 {

    void onStart();

    void onStop();

    void onClear();
}
