package rikka.appops;

/**
 * This interface has a single abstract method, so a lambda can implement it.
 */
public interface Finishable {
    /**
     * Marks this object as finished.
     */
    void finish();
}
