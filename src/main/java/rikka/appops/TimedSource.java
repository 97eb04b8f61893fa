/*
 * Adds accessors for integer flags and a long timestamp to SQLiteBinder.
 */
package rikka.appops;

public interface TimedSource extends SQLiteBinder {
    int getFlags();

    long getTimestamp();
}
