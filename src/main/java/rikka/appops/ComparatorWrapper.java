/*
 * Adapts a two-argument Kotlin function to a Comparator: compare invokes the function and takes
 * the int value of the Number it returns.
 */
package rikka.appops;

import kotlin.jvm.functions.Function2;

import java.util.Comparator;

public final class ComparatorWrapper implements Comparator {
   public final Function2 comparator;

   public ComparatorWrapper(Function2 comparator) {
      this.comparator = comparator;
   }

   @Override
   public final int compare(Object var, Object var2) {
      return ((Number)this.comparator.invoke(var, var2)).intValue();
   }
}
