/*
 * Carries one package's storage redirect settings for a user between processes: whether redirect
 * is on, its target, which directories it may mount, and cached package details. How a Parcel is
 * read depends on RedirectManager.parcelVersion. Version 1 data holds a plain directory set and a
 * single template id, which the constructor folds into a MountDirsConfig, while any other version
 * reads a MountDirsConfig directly. writeToParcel always writes the newer layout, matching the
 * else branch of the constructor field for field.
 */
package moe.shizuku.redirectstorage;

import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import rikka.appops.RedirectManager;

public class RedirectPackageInfo implements Parcelable {

    public static final Creator<RedirectPackageInfo> CREATOR = new RedirectPackageInfoCreator();

    /**
     * Bits of storagePermission; the value 3 means both read and write.
     */
    public static final int PERMISSION_READ = 1;
    public static final int PERMISSION_WRITE = 1 << 1;

    public final String packageName;
    public boolean enabled;
    public int userId;
    public String redirectTarget;

    public MountDirsConfig mountDirsConfig;
    public Set<String> mountDirs;
    @Deprecated
    protected String mountDirsTemplateId;

    /**
     * transient only affects Java serialization; these fields are still written to and read from
     * the parcel.
     */
    public transient PackageInfo packageInfo;
    public transient boolean systemApp;
    public transient byte storagePermission;
    public transient boolean storagePermissionGranted;

    public RedirectPackageInfo(Parcel in) {
        // version 1 parcels carry mountDirs and mountDirsTemplateId instead of a MountDirsConfig
        if (RedirectManager.parcelVersion == 1) {
            packageName = in.readString();
            userId = in.readInt();
            enabled = in.readByte() != 0;
            redirectTarget = in.readString();
            ArrayList<String> list = in.createStringArrayList();
            mountDirs = list == null ? null : new HashSet<>(list);
            packageInfo = in.readParcelable(PackageInfo.class.getClassLoader());
            systemApp = in.readByte() != 0;
            storagePermission = in.readByte();
            storagePermissionGranted = in.readByte() != 0;
            mountDirsTemplateId = in.readString();

            Set<String> templates = null;
            Set<String> customDirs = null;
            int flags = 0;
            // A directory set wins over a template id. mountDirs {"Download"} gives flags 2 with
            // that set as the custom dirs, only a template id "t" gives flags 1 with templates
            // {"t"}, and neither gives flags 0, which isNone reports.
            if (mountDirs != null) {
                customDirs = new HashSet<>(mountDirs);
                flags += MountDirsConfig.FLAG_ALLOW_CUSTOM;
            } else if (mountDirsTemplateId != null) {
                templates = new HashSet<>();
                templates.add(mountDirsTemplateId);
                flags += MountDirsConfig.FLAG_ALLOW_TEMPLATES;
            }
            mountDirsConfig = new MountDirsConfig(flags, templates, customDirs);
            // The template id now lives in mountDirsConfig, so the legacy field is cleared;
            // mountDirs is left as it was read.
            mountDirsTemplateId = null;
        } else {
            packageName = in.readString();
            userId = in.readInt();
            enabled = in.readByte() != 0;
            redirectTarget = in.readString();
            packageInfo = in.readParcelable(PackageInfo.class.getClassLoader());
            systemApp = in.readByte() != 0;
            storagePermission = in.readByte();
            storagePermissionGranted = in.readByte() != 0;
            mountDirsConfig = in.readParcelable(MountDirsConfig.class.getClassLoader());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * only compare user id and package name
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RedirectPackageInfo that = (RedirectPackageInfo) o;
        // Only package and user decide equality, matching hashCode; packageName must be non-null
        // because both methods call it directly.
        return userId == that.userId
                && packageName.equals(that.packageName);
    }

    @Override
    public int hashCode() {
        return 31 * packageName.hashCode() + userId;
    }

    public boolean readPermission() {
        return (storagePermission & PERMISSION_READ) > 0;
    }

    public boolean readPermissionOnly() {
        // True only for exactly PERMISSION_READ: a value of 3 (read and write) gives false here
        // but true from readPermission.
        return storagePermission == PERMISSION_READ;
    }

    @Override
    public String toString() {
        // Shows the legacy mountDirs and mountDirsTemplateId fields, not mountDirsConfig.
        return "RedirectPackageInfo{" +
                "enabled='" + enabled + '\'' +
                ", packageName='" + packageName + '\'' +
                ", userId=" + userId +
                ", redirectTarget='" + redirectTarget + '\'' +
                ", mountDirs=" + mountDirs +
                ", mountDirsTemplateId='" + mountDirsTemplateId + '\'' +
                '}';
    }

    public boolean writePermission() {
        return (storagePermission & PERMISSION_WRITE) > 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeInt(userId);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(redirectTarget);
        dest.writeParcelable(packageInfo, flags);
        dest.writeByte((byte) (systemApp ? 1 : 0));
        dest.writeByte(storagePermission);
        dest.writeByte((byte) (storagePermissionGranted ? 1 : 0));
        dest.writeParcelable(mountDirsConfig, flags);
    }
}
