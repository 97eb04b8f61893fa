/*
 * Backs OpEntryCompat.CREATOR: it rebuilds entries through the Parcel constructor and makes
 * OpEntryCompat arrays of the requested size.
 */
package rikka.appops.app;

import android.os.Parcel;
import android.os.Parcelable;

public final class OpEntryCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      return new OpEntryCompat(parcel);
   }

   @Override
   public final Object[] newArray(int size) {
      return new OpEntryCompat[size];
   }
}
