package rikka.appops;

import android.os.IBinder;
import android.os.Parcel;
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
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("moe.shizuku.redirectstorage.IService");
            data.writeString(packageName);
            data.writeInt(0);
            data.writeInt(userId);
            remote.transact(3, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0 ? RedirectPackageInfo.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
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
