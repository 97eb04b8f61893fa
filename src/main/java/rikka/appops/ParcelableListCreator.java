/*
 * Parcelable.Creator that rebuilds ParcelableList instances through their Parcel constructor and
 * allocates typed arrays for them.
 */
package rikka.appops;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableListCreator implements Parcelable.Creator<ParcelableList> {

    @Override
    public ParcelableList createFromParcel(Parcel source) {
        return new ParcelableList(source);
    }

    @Override
    public ParcelableList[] newArray(int size) {
        return new ParcelableList[size];
    }
}
