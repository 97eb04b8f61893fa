package moe.shizuku.redirectstorage;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Storage Isolation app's service (moe.shizuku.redirectstorage.IService), which
 * is another app and can't be had here. It answers the one call the app makes, a package's
 * redirect info (transaction 3: package name, 0, user id), from the packages the host marks as
 * isolated; other calls are not handled. The host (a test) hands it to the app through
 * RedirectManager.binder, as the Storage Isolation app would hand over its binder.
 */
public final class StorageIsolationStandIn extends Binder {

    public static final String DESCRIPTOR = "moe.shizuku.redirectstorage.IService";

    /** "userId:packageName" of the packages whose storage is isolated. */
    public final Set<String> isolated = new HashSet<>();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 3) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        String packageName = data.readString();
        data.readInt();
        int userId = data.readInt();
        reply.writeNoException();
        if (!isolated.contains(userId + ":" + packageName)) {
            reply.writeInt(0);
            return true;
        }
        // RedirectPackageInfo's parcel layout (RedirectManager.parcelVersion other than 1).
        reply.writeInt(1);
        reply.writeString(packageName);
        reply.writeInt(userId);
        reply.writeByte((byte) 1);
        reply.writeString("Android/data/" + packageName + "/sdcard");
        reply.writeParcelable(null, 0);
        reply.writeByte((byte) 0);
        reply.writeByte((byte) 0);
        reply.writeByte((byte) 0);
        reply.writeParcelable(null, 0);
        return true;
    }
}
