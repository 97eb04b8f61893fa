package rikka.appops;

/**
 * Empty marker interface; implementing it adds no methods or behavior.
 */
public interface ThemedMarker {}
