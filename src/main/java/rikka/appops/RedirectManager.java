package rikka.appops;

import android.os.IBinder;
import android.os.RemoteException;

import moe.shizuku.redirectstorage.RedirectPackageInfo;

/**
 * The Storage Isolation app's service (moe.shizuku.redirectstorage.IService), once that app has
 * handed its binder over; parcelVersion is the layout its parcels use.
 */
public final class RedirectManager {

    public static int parcelVersion;
    public static IBinder binder;

    private final IBinder remote;

    private RedirectManager(IBinder remote) {
        this.remote = remote;
    }

    /** The service, null while the Storage Isolation app has not handed it over or it died. */
    public static RedirectManager get() {
        IBinder service = binder;
        return service != null && service.pingBinder() ? new RedirectManager(service) : null;
    }

    /** How the package's storage is isolated for the user; null when it is not. */
    public RedirectPackageInfo getRedirectInfo(int userId, String packageName) throws RemoteException {
        return new RedirectService.RedirectServiceStub.RedirectServiceProxy(remote).getRedirectPackageInfo(userId, packageName);
    }

    /** Whether storage redirect can be had here: the Storage Isolation app is installed. */
    public static boolean isRedirectSupported(android.content.pm.PackageManager packageManager) {
        try {
            packageManager.getPackageInfo("moe.shizuku.redirectstorage", 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
