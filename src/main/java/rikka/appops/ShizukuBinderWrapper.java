/*
 * IBinder that forwards each transaction to a remote binder through the Shizuku service binder,
 * while the other IBinder methods call the wrapped binder directly. transact packs the target
 * binder, the transaction code, optional flags and the original data into a new parcel. It sends
 * that parcel as transaction 1 to the service, and the reply is written straight into the caller's
 * reply parcel.
 */
package rikka.appops;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.ShellCallback;

import java.io.FileDescriptor;

public final class ShizukuBinderWrapper implements IBinder {
    public final IBinder binder;

    public ShizukuBinderWrapper(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void dump(FileDescriptor fd, String[] args) throws RemoteException {
        binder.dump(fd, args);
    }

    @Override
    public final void dumpAsync(FileDescriptor fd, String[] args) throws RemoteException {
        binder.dumpAsync(fd, args);
    }

    @Override
    public final String getInterfaceDescriptor() throws RemoteException {
        return binder.getInterfaceDescriptor();
    }

    @Override
    public final boolean isBinderAlive() {
        return binder.isBinderAlive();
    }

    @Override
    public final void linkToDeath(DeathRecipient recipient, int flags) throws RemoteException {
        binder.linkToDeath(recipient, flags);
    }

    @Override
    public final boolean pingBinder() {
        return binder.pingBinder();
    }

    @Override
    public final IInterface queryLocalInterface(String descriptor) {
        // Returning null makes a Stub.asInterface call on this binder build a proxy, so every call
        // goes through transact.
        return null;
    }

    @Override
    public final boolean transact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Newer servers receive the flags inside the payload instead of on the outer transaction.
        boolean result;
        // The payload form applies when the server is not legacy and its version is 13 or higher:
        // the flags go in as an int after the code, and the outer call uses flags 0.
        if (!OsSupport.legacyServer && OsSupport.getServerVersion() >= 13) {
            result = true;
        } else {
            result = false;
        }

        // Parcel layout: interface token, wrapped binder, code, flags when used, then all of
        // data's bytes; it is recycled in finally even if the call throws.
        Parcel data2 = Parcel.obtain();
        try {
            data2.writeInterfaceToken("moe.shizuku.server.IShizukuService");
            data2.writeStrongBinder(binder);
            data2.writeInt(code);
            if (result) {
                data2.writeInt(flags);
            }
            data2.appendFrom(data, 0, data.dataSize());

            if (result) {
                try {
                    OsSupport.getService().asBinder().transact(1, data2, reply, 0);
                } catch (RemoteException e) {
                    // RemoteException is rethrown unchecked, so callers see a RuntimeException
                    // rather than the declared RemoteException.
                    throw new RuntimeException(e);
                }
            } else {
                try {
                    OsSupport.getService().asBinder().transact(1, data2, reply, flags);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            }
        } finally {
            data2.recycle();
        }
        return true;
    }

    @Override
    public final void shellCommand(FileDescriptor in, FileDescriptor out, FileDescriptor err, String[] args,
            ShellCallback shellCallback, ResultReceiver resultReceiver) throws RemoteException {
        binder.shellCommand(in, out, err, args, shellCallback, resultReceiver);
    }

    @Override
    public final boolean unlinkToDeath(DeathRecipient recipient, int flags) {
        return binder.unlinkToDeath(recipient, flags);
    }
}
