package rikka.appops;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

import rikka.shizuku.Shizuku;

/**
 * The app's side of the remote service (remote/AppOpsRemoteService), which the privileged service
 * runs for it. It is started on first use and handed its first state, the ops every package shows
 * ("a9"); that first state starts its op history store watching op use.
 */
public final class AppOpsConnector {

    public static IAppOpsRemoteService INSTANCE;

    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            INSTANCE = IAppOpsRemoteService.Stub.asInterface(binder);
            AppOpsRemoteHolder.service = INSTANCE;
            List<Integer> ops = AlwaysShownOps.getAlwaysShownOpCodes();
            int[] codes = new int[ops.size()];
            for (int i = 0; i < codes.length; i++) {
                codes[i] = ops.get(i);
            }
            Bundle state = new Bundle();
            state.putIntArray("a9", codes);
            try {
                INSTANCE.sendBundle(state);
            } catch (RemoteException ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            INSTANCE = null;
            AppOpsRemoteHolder.service = null;
        }
    };

    public static synchronized void ensureConnected() throws RemoteException {
        if (INSTANCE != null && INSTANCE.asBinder().pingBinder()) {
            return;
        }
        if (!OsSupport.isServiceReady()) {
            throw new RemoteException("The privileged service is not running");
        }
        Shizuku.bindUserService(new Shizuku.UserServiceArgs(
                new ComponentName("rikka.appops", "rikka.appops.remote.AppOpsRemoteService")), connection);
    }
}
