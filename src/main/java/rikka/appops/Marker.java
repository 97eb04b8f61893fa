package rikka.appops;

/**
 * Marker interface.
 */
public interface Marker {
}
