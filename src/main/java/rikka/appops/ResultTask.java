/*
 * Combines CallableReference and Function for one result type, adding nothing.
 */
package rikka.appops;

public interface ResultTask<R> extends CallableReference<R>, Function<R> {
}
