package rikka.appops;

/**
 * Single-method test deciding whether a given object matches.
 */
public interface Matcher<T extends Object> {
    boolean matches(Object obj);
}
