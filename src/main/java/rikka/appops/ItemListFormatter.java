/*
 * Builds a localized, human-readable list of strings, such as "a, b, c and 2 more". append stores
 * each string with the resource comma as its separator. toString shows up to three items, or all
 * four when there are exactly four, and folds any rest into a plural "more" phrase. Item is a
 * value pair compared on both of its fields.
 */
package rikka.appops;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

public final class ItemListFormatter {
   public final ArrayList<ItemListFormatter.Item> items;
   public final Context context;

   public ItemListFormatter(Context context) {
      this.context = context;
      this.items = new ArrayList<>();
   }

   /**
    * The separator is looked up when the item is added, so every item carries the comma string of
    * the context that was current at that point.
    */
   public static void append(ItemListFormatter formatter, String string) {
       String separator = formatter.context.getString(R.string.comma);
       formatter.items.add(new ItemListFormatter.Item(string, separator));
   }

   @Override
   public final String toString() {
      int size = this.items.size();
      // An empty list gives the list_empty string instead of an empty text.
      if (size == 0) {
         return this.context.getString(R.string.list_empty);
      }

      // list all four items when there are exactly four, otherwise at most three
      int max = 4;
      if (size != 4) {
         max = 3;
      }

      StringBuilder builder = new StringBuilder();
      int index = 0;
      for (ItemListFormatter.Item item : this.items) {
         builder.append(item.string);
         // Stops before adding a separator after the last shown item, so no comma trails it. With
         // five items, max is 3: the loop writes "a", comma, "b", comma, "c" and breaks at index
         // 2.
         if (index == max - 1 || index == size - 1) {
            break;
         }
         builder.append(item.separator);
         index++;
      }

      String text = builder.toString();
      // Only lists longer than max get the suffix. Five items leave remaining = 2, which picks the
      // plural form for 2 and is wrapped with the shown text by list_and_more. Exactly four items
      // never reach here.
      if (size > max) {
         Resources resources = this.context.getResources();
         int remaining = size - max;
         String more = resources.getQuantityString(R.plurals.list_more_items, remaining, remaining);
         text = this.context.getString(R.string.list_and_more, text, more);
      }
      return text;
   }

   public static final class Item {
      public final String string;
      public final String separator;

      @Override
      public final String toString() {
         return "Item(string=" + this.string + ", separator=" + this.separator + ")";
      }

      @Override
      public final int hashCode() {
         int result = this.string.hashCode() * 31;
         return this.separator.hashCode() + result;
      }

      @Override
      public final boolean equals(Object other) {
         if (this != other) {
            if (other instanceof ItemListFormatter.Item) {
               ItemListFormatter.Item item = (ItemListFormatter.Item) other;
               if (Intrinsics.areEqual(this.string, item.string)) {
                  if (Intrinsics.areEqual(this.separator, item.separator)) {
                     return true;
                  }
               }
            }

            return false;
         } else {
            return true;
         }
      }

      public Item(String string, String separator) {
         this.string = string;
         this.separator = separator;
      }
   }
}
