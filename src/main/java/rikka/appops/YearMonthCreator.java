/*
 * Rebuilds a YearMonth from a parcel by reading the year and then the month, matching the write
 * order, and creates typed arrays.
 */
package rikka.appops;

import android.os.Parcel;
import android.os.Parcelable;

public final class YearMonthCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return YearMonth.ofYearMonth(parcel.readInt(), parcel.readInt());
    }

    @Override
    public final Object[] newArray(int size) {
        return new YearMonth[size];
    }
}
