/*
 * Parcelable.Creator for PackageOps: it builds instances through the Parcel constructor and
 * creates arrays of the requested length.
 */
package rikka.appops;

import android.os.Parcel;
import android.os.Parcelable;

public final class PackageOpsCreator implements Parcelable.Creator {

	@Override
	public final  Object createFromParcel(Parcel paramParcel) {
		return new PackageOps(paramParcel);
	}

	@Override
	public final  Object[] newArray(int paramInt) {
		return new PackageOps[paramInt];
	}
}
