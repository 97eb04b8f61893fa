/*
 * Pairs an owner with two same-sized arrays, values and their presenters, plus a mutable index.
 */
package rikka.appops;

public final class Slots {
   public int index;
   public final Owner owner;
   public final Object[] values;
   public final ItemPresenter<Object>[] callbacks;

   public Slots(Owner owner, int size) {
      super();
      this.owner = owner;
      this.values = new Object[size];
      this.callbacks = new ItemPresenter[size];
   }
}
