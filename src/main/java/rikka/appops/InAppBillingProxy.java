/*
 * Wraps a remote IBinder for the in-app billing service interface. Callers build a request with
 * obtainRequestParcel, which writes the interface token first, then pass it to transactAndRead
 * with a transaction code. The request parcel is always recycled there; the reply returned belongs
 * to the caller, who must recycle it.
 */
package rikka.appops;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class InAppBillingProxy implements IInterface {
    public final IBinder remote;

    public InAppBillingProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    public static Parcel obtainRequestParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
        return data;
    }

    public final Parcel transactAndRead(Parcel data, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply; on a RuntimeException
            // the reply is recycled before rethrowing.
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }
}
