/*
 * Binder interface to a remote redirect-storage service, together with a client-side proxy. Each
 * proxy method gets a request and a reply Parcel, writes the service's interface token and then
 * its arguments, and sends a method-specific transaction code. It then rethrows any remote
 * exception through readException, decodes the reply, and recycles both parcels in finally. A
 * Parcelable result is preceded by an int flag, where zero means null.
 */
package rikka.appops;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

import moe.shizuku.redirectstorage.MountDirsConfig;
import moe.shizuku.redirectstorage.MountDirsTemplate;
import moe.shizuku.redirectstorage.RedirectPackageInfo;

public interface RedirectService extends IInterface {

    String getServiceInfo() throws RemoteException;

    ArrayList applyMountDirs(MountDirsConfig config) throws RemoteException;

    MountDirsTemplate getMountDirsTemplate(String packageName) throws RemoteException;

    RedirectPackageInfo getRedirectPackageInfo(int userId, String packageName) throws RemoteException;

    int getVersion() throws RemoteException;

    abstract class RedirectServiceStub extends Binder implements RedirectService {

        public static final int RESULT_OK;

        static {
            RESULT_OK = 0;
        }

        /**
         * Wraps an IBinder obtained elsewhere. asBinder returns it unchanged, so the proxy and the
         * binder identify the same remote object.
         */
        public static final class RedirectServiceProxy implements RedirectService {

            public final IBinder remote;

            public RedirectServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final int getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    // The interface token must come first, because the receiving stub checks it
                    // before reading any arguments.
                    _data.writeInterfaceToken("moe.shizuku.redirectstorage.IService");
                    _data.writeInt(2);
                    // Flags 0 make this a blocking two-way call that waits for the service's
                    // reply.
                    if (!this.remote.transact(61, _data, _reply, 0)) {
                        int result = RESULT_OK;
                    }

                    // readException must run before any result is read. The reply starts with an
                    // exception header, and a remote failure is rethrown here while finally still
                    // recycles both parcels.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    // Recycled parcels go back to the pool and must not be touched afterwards.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final RedirectPackageInfo getRedirectPackageInfo(int uid, String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("moe.shizuku.redirectstorage.IService");
                    // The argument order (package name, the int 0, uid) is the wire contract and
                    // must match the order in which the service reads.
                    _data.writeString(packageName);
                    _data.writeInt(0);
                    _data.writeInt(uid);
                    if (!this.remote.transact(3, _data, _reply, 0)) {
                        int result = RESULT_OK;
                    }

                    _reply.readException();
                    // A non-zero flag means a parcelled RedirectPackageInfo follows in the reply.
                    // Zero gives null.
                    return _reply.readInt() != 0 ? RedirectPackageInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final MountDirsTemplate getMountDirsTemplate(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("moe.shizuku.redirectstorage.IService");
                    _data.writeString(packageName);
                    if (!this.remote.transact(42, _data, _reply, 0)) {
                        int result = RESULT_OK;
                    }

                    _reply.readException();
                    return _reply.readInt() != 0 ? MountDirsTemplate.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final ArrayList applyMountDirs(MountDirsConfig config) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("moe.shizuku.redirectstorage.IService");
                    // A null config is sent as the int 0 with nothing after it. A non-null config
                    // is sent as 1 followed by its own parcelled fields.
                    if (config != null) {
                        _data.writeInt(1);
                        config.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    if (!this.remote.transact(69, _data, _reply, 0)) {
                        int result = RESULT_OK;
                    }

                    _reply.readException();
                    // createStringArrayList returns null when the service wrote a negative list
                    // length instead of a list.
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getServiceInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("moe.shizuku.redirectstorage.IService");
                    if (!this.remote.transact(11, _data, _reply, 0)) {
                        int result = RESULT_OK;
                    }

                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
