/*
 * Static pass-throughs that forward op-watching registrations and mode changes to the app-ops
 * service object in AppOpsServiceHolder.APP_OPS. Each call fetches that object anew, and any
 * RemoteException propagates to the caller.
 */
package rikka.appops;

import android.os.RemoteException;

public final class AppOpsServiceProxy {

    public static void startWatchingActive2(int[] ops, AppOpsActiveCallback callback) throws RemoteException {
        AppOpsServiceHolder.APP_OPS.get().startWatchingActive(ops, callback);
    }

    public static void startWatchingNoted2(int[] ops, AppOpsNotedCallback callback) throws RemoteException {
        AppOpsServiceHolder.APP_OPS.get().startWatchingNoted(ops, callback);
    }

    public static void setMode2(int code, int uid, String packageName, int mode) throws RemoteException {
        AppOpsServiceHolder.APP_OPS.get().setMode(code, uid, packageName, mode);
    }
}
