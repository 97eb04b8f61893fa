/*
 * Abstract consumer whose subclasses implement accept for one value of type S.
 */
package rikka.appops;

public abstract class SingleArgAction<S> {

    public abstract void accept(S t);
}
