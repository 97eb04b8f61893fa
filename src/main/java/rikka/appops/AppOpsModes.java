/*
 * Names the PackageManager permission flag bits used for permission sync, holds nine mutable mode
 * slots, and turns a flag set into a readable list for logs.
 */
package rikka.appops;

import android.content.pm.PackageManager;

/**
 * Runtime permission flags as the permission sync reads and writes them, and the app's mode values
 * as the app sends them to the remote service.
 */
public final class AppOpsModes {

    public static final int FLAG_USER_SET = PackageManager.FLAG_PERMISSION_USER_SET;
    public static final int FLAG_USER_FIXED = PackageManager.FLAG_PERMISSION_USER_FIXED;
    public static final int FLAG_POLICY_FIXED = PackageManager.FLAG_PERMISSION_POLICY_FIXED;
    public static final int FLAG_SYSTEM_FIXED = PackageManager.FLAG_PERMISSION_SYSTEM_FIXED;
    public static final int FLAG_REVOKED_COMPAT = PackageManager.FLAG_PERMISSION_REVOKED_COMPAT;
    public static final int FLAG_ONE_TIME = PackageManager.FLAG_PERMISSION_ONE_TIME;
    public static final int FLAG_SELECTED_LOCATION_ACCURACY = PackageManager.FLAG_PERMISSION_SELECTED_LOCATION_ACCURACY;

    /**
     * Each slot is public, static and mutable, and reads -1 until something assigns it.
     */
    public static int mode0 = -1;
    public static int mode1 = -1;
    public static int mode2 = -1;
    public static int mode3 = -1;
    public static int mode4 = -1;
    public static int mode5 = -1;
    public static int mode6 = -1;
    public static int mode7 = -1;
    public static int mode8 = -1;

    /** The flags by name, for logs. */
    public static String flagsToString(int flags) {
        StringBuilder builder = new StringBuilder("[");
        // Walks all 32 bits from low to high, so names come out in bit order, and flags 0 gives
        // "[]". Bit 31 still works because 1 << 31 is a negative int whose bit survives the AND.
        for (int bit = 0; bit < 32; bit++) {
            int flag = 1 << bit;
            if ((flags & flag) != 0) {
                // A length of 1 means only "[" has been written, so a space goes between names
                // only.
                if (builder.length() > 1) {
                    builder.append(' ');
                }
                builder.append(PackageManager.permissionFlagToString(flag));
            }
        }
        return builder.append(']').toString();
    }
}
