package rikka.appops;

import android.content.pm.PackageInfo;
import android.os.RemoteException;

/** A package of any user, read through the package manager with the privileged service's identity. */
public final class PackageInfoLoader {

    public static PackageInfo getPackageInfo(int userId, String packageName, long flags) {
        try {
            return load(userId, packageName, flags);
        } catch (RemoteException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static PackageInfo load(int userId, String packageName, long flags) throws RemoteException {
        return AppOpsServiceHolder.PACKAGE_MANAGER.get().getPackageInfo(packageName, flags, userId);
    }
}
