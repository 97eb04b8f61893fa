/*
 * Holds one shared integer constant, DEFAULT_VALUE, which is zero.
 */
package rikka.appops;

public final class Defaults {
    public static final int DEFAULT_VALUE = 0;
}
