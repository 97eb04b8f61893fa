/*
 * Serves as IntegerSimpleMenuPreference.SavedState's CREATOR, rebuilding single states from a
 * parcel and allocating typed arrays.
 */
package rikka.appops.arch.preference;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new IntegerSimpleMenuPreference.SavedState(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new IntegerSimpleMenuPreference.SavedState[size];
    }
}
