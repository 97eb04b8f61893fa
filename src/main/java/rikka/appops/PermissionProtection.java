package rikka.appops;

import android.content.pm.PermissionInfo;

public final class PermissionProtection {

    /** The base protection (normal, dangerous, signature...). */
    public static int getProtection(PermissionInfo info) {
        return info.getProtection();
    }
}
