/*
 * Callback that takes one value of type T and returns nothing.
 */
package rikka.appops;

public interface Consumer2<T> {
  void accept(T arg);
}
