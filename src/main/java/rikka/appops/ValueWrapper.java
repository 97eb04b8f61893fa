/*
 * A Scope of V under another name; it declares no members of its own.
 */
package rikka.appops;

public interface ValueWrapper<V> extends Scope<V> {

}
