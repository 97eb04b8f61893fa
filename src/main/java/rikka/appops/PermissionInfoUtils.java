/*
 * Static pass-throughs to PermissionInfo's protection getters, which the platform provides only
 * from API 28 on.
 */
package rikka.appops;

import android.content.pm.PermissionInfo;

public final class PermissionInfoUtils {

    public static int readProtectionFlags(PermissionInfo permissionInfo) {
        return permissionInfo.getProtectionFlags();
    }

    public static int readProtection(PermissionInfo permissionInfo) {
        return permissionInfo.getProtection();
    }
}
