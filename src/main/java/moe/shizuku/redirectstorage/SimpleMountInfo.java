/*
 * Describes a mount shared from a source package to a target package for one user: an id, the
 * shared paths and an enabled switch. It is built only from a Parcel, which is read in the same
 * order writeToParcel writes it. Equality rests on user and id, and valid checks that the
 * parcelled data is complete.
 */
package moe.shizuku.redirectstorage;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;
import java.util.Objects;

public class SimpleMountInfo implements Parcelable {

    public static final Creator<SimpleMountInfo> CREATOR = new SimpleMountInfoCreator();

    public final String sourcePackage;
    public final String targetPackage;
    public final List<String> paths;
    public String id;
    public int userId;
    public boolean enabled;

    public SimpleMountInfo(Parcel in) {
        id = in.readString();
        userId = in.readInt();
        sourcePackage = in.readString();
        targetPackage = in.readString();
        paths = in.createStringArrayList();
        // Only a byte of exactly 1 reads as enabled, matching the 1 or 0 that writeToParcel
        // writes.
        enabled = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * only compare user id and id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SimpleMountInfo that = (SimpleMountInfo) o;
        return userId == that.userId
                && Objects.equals(id, that.id);
    }

    /**
     * Extends equals with the packages and paths; list order counts, and enabled is not compared.
     */
    public boolean equalsAllFields(Object o) {
        if (!equals(o)) return false;
        SimpleMountInfo that = (SimpleMountInfo) o;
        return Objects.equals(sourcePackage, that.sourcePackage)
                && Objects.equals(targetPackage, that.targetPackage)
                && Objects.equals(paths, that.paths);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, id);
    }

    public boolean valid() {
        // Empty strings and nulls both fail; paths may be an empty list but not null.
        return !TextUtils.isEmpty(sourcePackage)
                && !TextUtils.isEmpty(targetPackage)
                && paths != null
                && !TextUtils.isEmpty(id);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(userId);
        dest.writeString(sourcePackage);
        dest.writeString(targetPackage);
        dest.writeStringList(paths);
        dest.writeByte((byte) (enabled ? 1 : 0));
    }
}
