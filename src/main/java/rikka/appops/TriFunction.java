/*
 * Extends Function with result type R; P1, P2 and P3 appear in no member here.
 */
package rikka.appops;

public interface TriFunction<P1, P2, P3, R> extends Function<R> {
}
