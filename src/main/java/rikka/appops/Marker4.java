/*
 * Declares an empty interface with no methods to implement.
 */
package rikka.appops;

public interface Marker4 {
}
