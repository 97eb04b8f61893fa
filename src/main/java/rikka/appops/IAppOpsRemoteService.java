/*
 * Defines a Binder IPC contract whose calls carry op codes, uids, package names, bundles and
 * PackageOps or HistoricalOp results between processes, with a Stub for the serving side and a
 * Proxy for callers. A caller turns an IBinder into this interface through Stub.asInterface, which
 * hands back the local object in-process or a Proxy otherwise. Each Proxy method marshals its
 * arguments into a Parcel under a transaction code, and Stub.onTransact unmarshals them in the
 * same order, calls the abstract method and writes the reply. ParcelableUtils supplies the
 * null-marker framing that both sides use for single Parcelable values.
 */
package rikka.appops;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface IAppOpsRemoteService extends IInterface {
    void applyValues(int opCode, int uid, int mode) throws RemoteException;

    void ping() throws RemoteException;

    PackageOps fetchItem(String packageName, int uid, int targetSdkVersion, String[] requestedPermissions) throws RemoteException;

    List<PackageOps> fetchItems(int uid, int[] ops) throws RemoteException;

    ParcelableList<HistoricalOp> queryRange(long fromMillis, long toMillis) throws RemoteException;

    List<PackageOps> queryItems(int uid, String packageName, int[] ops) throws RemoteException;

    void reportEvent(int opCode, int uid, String packageName, int mode) throws RemoteException;

    void sendBundle(Bundle bundle) throws RemoteException;

    void setIntArray(int[] intArray) throws RemoteException;

    void submitRequest(int uid, String packageName, ParcelableList<UidState> opsList, int targetSdkVersion, String[] requestedPermissions) throws RemoteException;

    /**
     * Serving side: a subclass supplies the ten interface methods, and onTransact maps each
     * incoming code to one of them.
     */
    public static abstract class Stub extends Binder implements IAppOpsRemoteService {
        /**
         * Transaction codes; each must equal the literal in the onTransact switch and the code the
         * matching Proxy method sends, or calls would reach the wrong method. Most Proxy methods
         * pass the number directly; only ping and applyValues use these constants.
         */
        static final int TRANSACTION_ping = 16777115;
        static final int TRANSACTION_applyValues = 9;
        static final int TRANSACTION_fetchItem = 3;
        static final int TRANSACTION_fetchItems = 6;
        static final int TRANSACTION_queryItems = 5;
        static final int TRANSACTION_queryRange = 2;
        static final int TRANSACTION_reportEvent = 8;
        static final int TRANSACTION_sendBundle = 1;
        static final int TRANSACTION_setIntArray = 4;
        static final int TRANSACTION_submitRequest = 7;

        /**
         * Registering this object under the descriptor lets queryLocalInterface find it when
         * caller and service share a process, so asInterface returns it without a Proxy.
         */
        public Stub() {
            attachInterface(this, "rikka.appops.IAppOpsRemoteService");
        }

        /**
         * A null binder yields null. A binder whose local interface is this type is returned as
         * is, so calls are plain Java calls; any other binder is wrapped in a Proxy that sends
         * transactions.
         */
        public static IAppOpsRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("rikka.appops.IAppOpsRemoteService");
            if (iin == null || !(iin instanceof IAppOpsRemoteService)) {
                return new Proxy(obj);
            }
            return (IAppOpsRemoteService) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes from 1 to 16777215, which include the ping code 16777115, must start with the
            // descriptor token the Proxy writes; enforceInterface throws if it differs.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("rikka.appops.IAppOpsRemoteService");
            }
            // Code 1598968902 lies outside that range and skips the token check; it is answered by
            // writing the descriptor string and nothing else.
            if (code != 1598968902) {
                switch (code) {
                    case 1:
                        // A leading int marker decides between null and a Bundle built from the
                        // rest, matching ParcelableUtils.writeParcelable in the Proxy.
                        sendBundle((Bundle) ParcelableUtils.readParcelable(data, Bundle.CREATOR));
                        reply.writeNoException();
                        return true;
                    case 2:
                        // Java evaluates arguments left to right, so the first readLong becomes
                        // fromMillis and the second toMillis, the order Proxy.queryRange writes
                        // them. Every case relies on this: reordering the reads would shift every
                        // later value.
                        ParcelableList<HistoricalOp> _result = queryRange(data.readLong(), data.readLong());
                        reply.writeNoException();
                        // Results are written with flag 1 and arguments with flag 0; a null result
                        // is sent as the marker 0 alone.
                        ParcelableUtils.writeParcelable(1, reply, _result);
                        return true;
                    case 3:
                        PackageOps _result2 = fetchItem(data.readString(), data.readInt(), data.readInt(), data.createStringArray());
                        reply.writeNoException();
                        ParcelableUtils.writeParcelable(1, reply, _result2);
                        return true;
                    case 4:
                        // No reply is written here: the Proxy sends this code with flag 1 and a
                        // null reply parcel, so the caller does not wait for it.
                        setIntArray(data.createIntArray());
                        return true;
                    case 5:
                        List<PackageOps> _result3 = queryItems(data.readInt(), data.readString(), data.createIntArray());
                        reply.writeNoException();
                        // The list goes out as a typed list, which the Proxy reads back with
                        // createTypedArrayList and PackageOps.CREATOR.
                        reply.writeTypedList(_result3);
                        return true;
                    case 6:
                        List<PackageOps> _result4 = fetchItems(data.readInt(), data.createIntArray());
                        reply.writeNoException();
                        reply.writeTypedList(_result4);
                        return true;
                    case 7:
                        // The read order (uid, package name, the marked list, target SDK,
                        // permissions) mirrors the write order in Proxy.submitRequest.
                        submitRequest(data.readInt(), data.readString(), (ParcelableList) ParcelableUtils.readParcelable(data, ParcelableList.CREATOR), data.readInt(), data.createStringArray());
                        reply.writeNoException();
                        return true;
                    case 8:
                        reportEvent(data.readInt(), data.readInt(), data.readString(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 9:
                        applyValues(data.readInt(), data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    default:
                        // The ping code lies far above 9, so it is handled in the default branch;
                        // any other unknown code goes to Binder.onTransact.
                        if (code == 16777115) {
                            ping();
                            reply.writeNoException();
                            return true;
                        }
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString("rikka.appops.IAppOpsRemoteService");
                return true;
            }
        }

        /**
         * Calling side: each method writes the descriptor token, then its arguments in the order
         * onTransact reads them, sends one transaction and checks the reply.
         */
        public static final class Proxy implements IAppOpsRemoteService {
            public final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // rikka.appops.IAppOpsRemoteService
            public final void sendBundle(Bundle value) throws RemoteException {
                // Both parcels come from Parcel.obtain and go back through recycle in the finally
                // block, even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("rikka.appops.IAppOpsRemoteService");
                    // Arguments use flag 0; a null Bundle is sent as the marker 0, which the stub
                    // turns back into null.
                    ParcelableUtils.writeParcelable(0, _data, value);
                    remote.transact(1, _data, _reply, 0);
                    // readException rethrows an exception the service recorded in the reply, so a
                    // failure on the far side surfaces here instead of passing silently.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // rikka.appops.IAppOpsRemoteService
            public final ParcelableList<HistoricalOp> queryRange(long g, long g2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("rikka.appops.IAppOpsRemoteService");
                    // g and g2 reach the stub as its first and second readLong, the fromMillis and
                    // toMillis of the interface method.
                    _data.writeLong(g);
                    _data.writeLong(g2);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    // Returns null when the stub wrote the marker 0, so callers must handle a null
                    // list.
                    return (ParcelableList) ParcelableUtils.readParcelable(_reply, ParcelableList.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // rikka.appops.IAppOpsRemoteService
            public final PackageOps fetchItem(String packageName, int uid, int targetSdkVersion, String[] requestedPermissions) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("rikka.appops.IAppOpsRemoteService");
                    _data.writeString(packageName);
                    _data.writeInt(uid);
                    _data.writeInt(targetSdkVersion);
                    // A null array is accepted here, and the stub's createStringArray then gives
                    // null back.
                    _data.writeStringArray(requestedPermissions);
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    return (PackageOps) ParcelableUtils.readParcelable(_reply, PackageOps.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // rikka.appops.IAppOpsRemoteService
            public final void setIntArray(int[] i) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("rikka.appops.IAppOpsRemoteService");
                    _data.writeIntArray(i);
                    // Flag 1 makes this a one-way transaction: transact returns without waiting,
                    // no reply parcel is obtained, and failures of setIntArray on the far side are
                    // not reported to the caller.
                    this.remote.transact(4, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override // rikka.appops.IAppOpsRemoteService
            public final List<PackageOps> queryItems(int i, String str, int[] i2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("rikka.appops.IAppOpsRemoteService");
                    _data.writeInt(i);
                    _data.writeString(str);
                    _data.writeIntArray(i2);
                    this.remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    // A null list written by the stub comes back as null, an empty one as an empty
                    // list.
                    return _reply.createTypedArrayList(PackageOps.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // rikka.appops.IAppOpsRemoteService
            public final List<PackageOps> fetchItems(int i, int[] i2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("rikka.appops.IAppOpsRemoteService");
                    _data.writeInt(i);
                    _data.writeIntArray(i2);
                    this.remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArrayList(PackageOps.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // rikka.appops.IAppOpsRemoteService
            public final void submitRequest(int uid, String packageName, ParcelableList<UidState> opsList, int targetSdkVersion, String[] requestedPermissions) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("rikka.appops.IAppOpsRemoteService");
                    _data.writeInt(uid);
                    _data.writeString(packageName);
                    ParcelableUtils.writeParcelable(0, _data, opsList);
                    _data.writeInt(targetSdkVersion);
                    _data.writeStringArray(requestedPermissions);
                    this.remote.transact(7, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // rikka.appops.IAppOpsRemoteService
            public final void reportEvent(int opCode, int uid, String packageName, int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("rikka.appops.IAppOpsRemoteService");
                    _data.writeInt(opCode);
                    _data.writeInt(uid);
                    _data.writeString(packageName);
                    _data.writeInt(mode);
                    this.remote.transact(8, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // rikka.appops.IAppOpsRemoteService
            public final void ping() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("rikka.appops.IAppOpsRemoteService");
                    this.remote.transact(Stub.TRANSACTION_ping, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // rikka.appops.IAppOpsRemoteService
            public final void applyValues(int opCode, int uid, int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("rikka.appops.IAppOpsRemoteService");
                    _data.writeInt(opCode);
                    _data.writeInt(uid);
                    _data.writeInt(mode);
                    this.remote.transact(Stub.TRANSACTION_applyValues, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final IBinder asBinder() {
                // Returns the wrapped remote binder, whereas Stub.asBinder returns the service
                // object itself.
                return this.remote;
            }
        }
    }

    /**
     * Frames one nullable Parcelable as an int marker, 1 before the object's own data or 0 for
     * null; writer and reader must be paired so the marker is consumed.
     */
    public final class ParcelableUtils {

        public static void writeParcelable(int flags, Parcel dest, Parcelable val) {
            if (val != null) {
                dest.writeInt(1);
                val.writeToParcel(dest, flags);
            } else {
                dest.writeInt(0);
            }
        }

        /**
         * The parcel is read, not written: the marker comes first, and any nonzero value makes the
         * creator build the object from the bytes that follow. The creator must belong to the type
         * that was written.
         */
        public static Object readParcelable(Parcel dest, Parcelable.Creator c) {
            return dest.readInt() != 0 ? c.createFromParcel(dest) : null;
        }
    }
}
