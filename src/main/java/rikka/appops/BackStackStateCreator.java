/*
 * Rebuilds BackStackState objects from a parcel and makes typed BackStackState arrays, acting as
 * the Parcelable creator for that class.
 */
package rikka.appops;

import android.os.Parcel;
import android.os.Parcelable;

public final class BackStackStateCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      return new BackStackState(parcel);
   }

    @Override
    public final Object[] newArray(int i) {
        return new BackStackState[i];
   }
}
