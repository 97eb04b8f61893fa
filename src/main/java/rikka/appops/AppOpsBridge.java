/*
 * Each method fetches the permission manager from AppOpsServiceHolder on every call and passes the
 * same default device id, so reads and writes concern the default device of the given user; remote
 * failures reach the caller as RemoteException.
 */
package rikka.appops;

import android.companion.virtual.VirtualDeviceManager;
import android.content.pm.PermissionInfo;
import android.os.RemoteException;

/**
 * Runtime permission state of a package, read and written through the permission manager with the
 * privileged service's identity (the default device's permissions).
 */
public final class AppOpsBridge {

    private static final String DEVICE = VirtualDeviceManager.PERSISTENT_DEVICE_ID_DEFAULT;

    /**
     * Returns the grant result for the package under that user, PackageManager.PERMISSION_GRANTED
     * or PERMISSION_DENIED.
     */
    public static int checkPermission(int userId, String permission, String packageName) throws RemoteException {
        return AppOpsServiceHolder.PERMISSION_MANAGER.get().checkPermission(packageName, permission, DEVICE, userId);
    }

    public static int getPermissionFlags(int userId, String permission, String packageName) throws RemoteException {
        return AppOpsServiceHolder.PERMISSION_MANAGER.get().getPermissionFlags(packageName, permission, DEVICE, userId);
    }

    public static void updatePermissionFlags(int mask, int value, int userId, String permission, String packageName) throws RemoteException {
        // Only the flag bits set in mask change, each taking its bit from value: mask 3 with value
        // 1 sets bit 0 and clears bit 1.
        AppOpsServiceHolder.PERMISSION_MANAGER.get().updatePermissionFlags(packageName, permission, mask, value, true, DEVICE, userId);
    }

    public static PermissionInfo getPermissionInfo(String permission, int flags) throws RemoteException {
        return AppOpsServiceHolder.PERMISSION_MANAGER.get().getPermissionInfo(permission, "android", flags);
    }
}
