package rikka.appops;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.UserHandle;

import java.util.Objects;

/**
 * One installed app of one user, as the lists and the detail screen show it. Equality and hash
 * use only the user id and the package name, so a reloaded entry matches the one it replaces
 * (selections, the hash as an intent token).
 */
public final class AppEntry implements Parcelable {

    public static final Creator<AppEntry> CREATOR = new Creator<AppEntry>() {
        @Override
        public AppEntry createFromParcel(Parcel in) {
            return new AppEntry(in.readInt(), in.readParcelable(UserHandle.class.getClassLoader()),
                    in.readParcelable(PackageInfo.class.getClassLoader()), in.readString());
        }

        @Override
        public AppEntry[] newArray(int size) {
            return new AppEntry[size];
        }
    };

    public final int userId;
    public final UserHandle userHandle;
    public final PackageInfo packageInfo;
    public final String label;
    public final String packageName;
    public final int uid;
    public final boolean isSystemApp;
    /** The permissions the package requests (null when it requests none). */
    public final String[] permissions;
    public final long installTime;
    public final long updateTime;
    public final int targetSdkVersion;
    /** The shared user id the package runs under (null when it has none). */
    public final String sharedUserId;
    /** Whether the app asked for the legacy (not scoped) storage view. */
    public final boolean isLegacy;

    public AppEntry(int userId, UserHandle userHandle, PackageInfo packageInfo, String label) {
        this.userId = userId;
        this.userHandle = userHandle;
        this.packageInfo = packageInfo;
        this.label = label;
        this.packageName = packageInfo.packageName;
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        this.uid = applicationInfo.uid;
        this.isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        this.permissions = packageInfo.requestedPermissions;
        this.installTime = packageInfo.firstInstallTime;
        this.updateTime = packageInfo.lastUpdateTime;
        this.targetSdkVersion = applicationInfo.targetSdkVersion;
        this.sharedUserId = packageInfo.sharedUserId;
        this.isLegacy = applicationInfo.hasRequestedLegacyExternalStorage();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppEntry)) return false;
        AppEntry other = (AppEntry) o;
        return userId == other.userId && packageName.equals(other.packageName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, packageName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeParcelable(userHandle, flags);
        dest.writeParcelable(packageInfo, flags);
        dest.writeString(label);
    }
}
