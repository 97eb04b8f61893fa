/*
 * Provides one shared Object, created when the class loads.
 */
package rikka.appops;

public final class Sentinel {

    public static final Object lock = new Object();
}
