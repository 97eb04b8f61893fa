/*
 * A callback that takes one value of type O and returns nothing.
 */
package rikka.appops;

public interface ValueConsumer<O> {
    void accept(O o);
}
