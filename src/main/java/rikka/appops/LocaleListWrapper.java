/*
 * Wraps a platform LocaleList behind the LocaleListCompat interface. Each method forwards to the
 * wrapped list, and the constructor casts its Object argument, so an argument that is not a
 * LocaleList throws ClassCastException.
 */
package rikka.appops;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListWrapper implements LocaleListCompat {
   public final LocaleList localeList;

   public LocaleListWrapper(Object localeList) {
      this.localeList = (LocaleList)localeList;
   }

   @Override
   public final boolean equals(Object var) {
      // Two wrappers are equal when their wrapped lists are equal, which keeps equals consistent
      // with hashCode below.
      Object object = ((LocaleListCompat)var).getWrappedObject();
      return this.localeList.equals(object);
   }

   @Override
   public final Locale get(int var) {
      return this.localeList.get(var);
   }

   @Override
   public final Object getWrappedObject() {
      return this.localeList;
   }

   @Override
   public final int hashCode() {
      return this.localeList.hashCode();
   }

   @Override
   public final boolean isEmpty() {
      return this.localeList.isEmpty();
   }

   @Override
   public final int size() {
      return this.localeList.size();
   }

   @Override
   public final String toLanguageTags() {
      return this.localeList.toLanguageTags();
   }

   @Override
   public final String toString() {
      return this.localeList.toString();
   }
}
