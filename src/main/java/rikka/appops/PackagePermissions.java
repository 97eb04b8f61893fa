/*
 * Captures a package's shared user ID and its uid with the user part removed from PackageInfo, and
 * builds a permission set from its requested permissions.
 */
package rikka.appops;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.Arrays;

public final class PackagePermissions {
    public final int uid;
    public final PermissionSet extraPermissions;
    public final String sharedUserId;

    public PackagePermissions(PackageInfo packageInfo, PermissionSet extraPermissions) {
        // requestedPermissions is null for a package that requests none, which yields an empty
        // set.
        final PermissionSet permissions = packageInfo.requestedPermissions != null ?
                new PermissionSet<>(Arrays.asList(packageInfo.requestedPermissions)) :
                new PermissionSet<>();
        // sharedUserId is null unless the package declares a shared user.
        this.sharedUserId = packageInfo.sharedUserId;
        this.extraPermissions = new PermissionSet<>();

        permissions.contains("android.permission.WRITE_EXTERNAL_STORAGE");
        permissions.contains("android.permission.READ_EXTERNAL_STORAGE");
        if (Build.VERSION.SDK_INT >= 30) {
            permissions.contains("android.permission.MANAGE_EXTERNAL_STORAGE");
        }
        if (Build.VERSION.SDK_INT >= 33) {
            permissions.contains("android.permission.READ_MEDIA_IMAGES");
            permissions.contains("android.permission.READ_MEDIA_VIDEO");
            permissions.contains("android.permission.READ_MEDIA_AUDIO");
        }

        // uid stays -1 when PackageInfo carries no ApplicationInfo.
        int uid = -1;
        if (packageInfo.applicationInfo != null) {
            final ApplicationInfo info = packageInfo.applicationInfo;
            // app id without the user part
            uid = info.uid % 100000;
        }
        this.uid = uid;
    }
}
