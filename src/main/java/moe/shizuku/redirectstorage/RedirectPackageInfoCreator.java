/*
 * Rebuilds RedirectPackageInfo objects from a Parcel through its Parcel constructor and allocates
 * typed arrays of them for the Parcelable machinery.
 */
package moe.shizuku.redirectstorage;

import android.os.Parcel;
import android.os.Parcelable;

public final class RedirectPackageInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel src) {
        return new RedirectPackageInfo(src);
    }

    @Override
    public final Object[] newArray(int size) {
        return new RedirectPackageInfo[size];
    }
}
