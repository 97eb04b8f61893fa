/*
 * Describes one observer rule for a package and user: a source and a target path, a mask string,
 * and switches for child entries, temporary entries, media scanning and notifications. Objects are
 * built only from a Parcel, and the fields are read in exactly the order writeToParcel writes
 * them, so any added field must go into both at the same position. Identity for collections is the
 * package, source and user, while equalsAllFields also checks the rule's settings.
 */
package moe.shizuku.redirectstorage;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class ObserverInfo implements Parcelable {

    public static final Creator<ObserverInfo> CREATOR = new ObserverInfoCreator();

    public final boolean callMediaScan;
    public final boolean allowChild;
    public final boolean allowTemp;
    public final String source;
    public final String target;
    public final String description;
    public final String mask;
    public final boolean showNotification;
    public boolean enabled;
    public String packageName;
    /**
     * -1 means no particular user, and equals treats it as matching every user id.
     */
    public int userId = -1;

    public ObserverInfo(Parcel in) {
        mask = in.readString();
        callMediaScan = in.readByte() != 0;
        showNotification = in.readByte() != 0;
        packageName = in.readString();
        userId = in.readInt();
        source = in.readString();
        target = in.readString();
        enabled = in.readByte() != 0;
        description = in.readString();
        allowChild = in.readByte() != 0;
        allowTemp = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * only compare user id, package name and source.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ObserverInfo that = (ObserverInfo) o;
        // Package and source must both match; hashCode uses only these two, so objects that differ
        // only in userId still hash alike, as equals requires.
        boolean result = Objects.equals(packageName, that.packageName)
                & Objects.equals(source, that.source);
        // a user id of -1 matches any user
        if (that.userId != -1 && userId != -1) {
            result &= that.userId == userId;
        }
        return result;
    }

    /**
     * Runs equals first, so the userId wildcard still applies, then compares the remaining
     * settings; enabled is not compared, so a rule that was only switched on or off still counts
     * as equal.
     */
    public boolean equalsAllFields(Object o) {
        if (!equals(o)) return false;
        ObserverInfo that = (ObserverInfo) o;
        return Objects.equals(target, that.target)
                && Objects.equals(mask, that.mask)
                && allowChild == that.allowChild
                && allowTemp == that.allowTemp
                && showNotification == that.showNotification
                && callMediaScan == that.callMediaScan
                && Objects.equals(description, that.description);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, source);
    }

    @Override
    public String toString() {
        return "ObserverInfo{" +
                "enabled='" + enabled + '\'' +
                ", mask='" + mask + '\'' +
                ", allowChild=" + allowChild +
                ", allowTemp=" + allowTemp +
                ", callMediaScan=" + callMediaScan +
                ", showNotification=" + showNotification +
                ", packageName='" + packageName + '\'' +
                ", userId=" + userId +
                ", source='" + source + '\'' +
                ", target='" + target + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mask);
        // Booleans go out as one byte each, 1 or 0, and the reader treats any non-zero byte as
        // true.
        dest.writeByte((byte) (callMediaScan ? 1 : 0));
        dest.writeByte((byte) (showNotification ? 1 : 0));
        dest.writeString(packageName);
        dest.writeInt(userId);
        dest.writeString(source);
        dest.writeString(target);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(description);
        dest.writeByte((byte) (allowChild ? 1 : 0));
        dest.writeByte((byte) (allowTemp ? 1 : 0));
    }
}
