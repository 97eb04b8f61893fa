/*
 * Receiver for the system's uid-change binder callbacks that does nothing for the state, active,
 * idle, cached and process-adjustment events. onTransact wraps the stub's dispatch and swallows
 * any Throwable.
 */
package rikka.appops;

import android.app.IUidObserver;
import android.os.Parcel;
import android.os.RemoteException;

public class UidChangeObserver extends IUidObserver.Stub {

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        try {
            return super.onTransact(code, data, reply, flags);
        } catch (Throwable t) {
            // catch any exception to prevent from crashing
        }
        // Reports a failed transaction as handled, so the caller gets true rather than an
        // exception.
        return true;
    }

    public final void onUidStateChanged(int uid, int procState) throws RemoteException {
    }

    public final void onUidStateChanged(int uid, int procState, long procStateSeq) throws RemoteException {
    }

    @Override
    public final void onUidStateChanged(int uid, int procState, long procStateSeq, int capability) throws RemoteException {
    }

    @Override
    public void onUidGone(int uid, boolean disabled) throws RemoteException {
        throw null;
    }

    @Override
    public final void onUidActive(int uid) throws RemoteException {
    }

    public final void onUidIdle(int uid) throws RemoteException {
    }

    @Override
    public final void onUidIdle(int uid, boolean disabled) throws RemoteException {
    }

    @Override
    public final void onUidCachedChanged(int uid, boolean cached) throws RemoteException {
    }

    @Override
    public final void onUidProcAdjChanged(int uid, int adj) throws RemoteException {
    }

    /**
     * The single-argument form forwards with disabled false, so the two-argument version handles
     * both signatures.
     */
    public final void onUidGone(int uid) throws RemoteException {
        onUidGone(uid, false);
    }
}
