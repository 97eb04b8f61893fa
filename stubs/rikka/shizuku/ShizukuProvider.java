// Stand-in for the privileged service's provider (rikka.shizuku.ShizukuProvider). In a real
// install the service sends its binder to the app's provider, which hands it on to the app's other
// processes. Here the in-process server stand-in (moe.shizuku.server.ServerStandIn) is the service:
// a request hands its binder over at once, running as serverUid (2000 adb, 0 root; a test may set
// it). With running false (the system property shizuku.standin=off at start) no service is there.
package rikka.shizuku;

import android.content.Context;

import moe.shizuku.server.ServerStandIn;
import rikka.appops.OsSupport;

public class ShizukuProvider {

    public static boolean running = !"off".equals(System.getProperty("shizuku.standin"));
    public static int serverUid = 2000;

    /** The provider process hands the binder on to the others; all share one process here. */
    public static void enableMultiProcessSupport(boolean isProviderProcess) {
    }

    public static void requestBinderForNonProviderProcess(Context context) {
        if (running) {
            OsSupport.onBinderReceived(new ServerStandIn(context, 13), serverUid, 13);
        }
    }
}
