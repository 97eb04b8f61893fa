package rikka.appops;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of parcelables sent in one parcel: the count, then each item with its class name.
 */
public abstract class ParcelableBase<T extends Parcelable> implements Parcelable {
    public final List<T> items;

    protected ParcelableBase(List<T> items) {
        this.items = items;
    }

    protected ParcelableBase(Parcel in) {
        items = new ArrayList<>();
        if (in == null) {
            return;
        }
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            items.add(in.readParcelable(ParcelableBase.class.getClassLoader()));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(items.size());
        for (T item : items) {
            dest.writeParcelable(item, flags);
        }
    }
}
