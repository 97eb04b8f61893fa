/*
 * Defers turning a dialog item's value into text until call, reading the value at that time rather
 * than at construction.
 */
package rikka.appops;

import java.util.concurrent.Callable;

public final class ToStringCallable2 implements Callable {
   public final DialogItems.DialogItem holder;

   public ToStringCallable2(DialogItems.DialogItem holder) {
      super();
      this.holder = holder;
   }

   @Override
   public final Object call() {
      return this.holder.value.toString();
   }
}
