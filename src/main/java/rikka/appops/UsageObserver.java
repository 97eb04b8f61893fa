/*
 * Parcelable holder of a package name and a user id, written to a parcel as the string and then
 * the int, and read back in that same order.
 */
package rikka.appops;

import android.os.Parcel;
import android.os.Parcelable;

public class UsageObserver implements Parcelable {

    public final String packageName;

    public final int userId;

    public UsageObserver(int userId, String packageName) {
        this.packageName = packageName;
        this.userId = userId;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        return "PackageDescriptor(packageName='" + this.packageName + "', userId=" + this.userId + ")";
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packageName);
        dest.writeInt(this.userId);
    }

    public static final Creator<UsageObserver> CREATOR = new Creator<UsageObserver>() {
        @Override
        public UsageObserver createFromParcel(Parcel source) {
            String packageName = source.readString();
            // The string is read into a local first because parcel values must be read in the
            // order written, while the constructor takes userId first; reading both inline as
            // arguments would read the int first.
            return new UsageObserver(source.readInt(), packageName);
        }

        @Override
        public UsageObserver[] newArray(int size) {
            return new UsageObserver[size];
        }
    };
}
