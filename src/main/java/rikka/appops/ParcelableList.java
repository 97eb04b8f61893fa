/*
 * Parcelable list of Parcelable items, held by ParcelableBase and rebuilt from a Parcel through
 * ParcelableListCreator.
 */
package rikka.appops;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableList<T extends Parcelable> extends ParcelableBase<T> {

    public static final Parcelable.Creator<ParcelableList> CREATOR = new ParcelableListCreator();

    protected ParcelableList() {
        super((Parcel) null);
    }

    public ParcelableList(java.util.List<T> items) {
        super(items);
    }

    @Override
    public int describeContents() {
        int result = 0;
        // ORs every item's content flags, so one item reporting file descriptors marks the whole
        // list.
        for (int i = 0; i < items.size(); i++) {
            result |= items.get(i).describeContents();
        }
        return result;
    }

    protected ParcelableList(Parcel in) {
        super(in);
    }
}
