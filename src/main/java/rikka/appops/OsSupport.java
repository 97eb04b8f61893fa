package rikka.appops;

import android.os.IBinder;
import android.os.IInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's side of the privileged service: its binder once received, the uid it runs as
 * (0 root, 2000 adb) and the gates that run each time the binder arrives.
 */
public final class OsSupport {

    /** Runs when the privileged service's binder is received. */
    public interface PermissionGate extends Runnable {
    }

    public static IBinder binder;
    public static int uid = -1;
    public static int serverVersion;
    public static boolean legacyServer;
    public static boolean useShizuku;

    private static final List<PermissionGate> gates = new ArrayList<>();

    /** Called when the privileged service hands its binder over, with its uid and version. */
    public static void onBinderReceived(IBinder newBinder, int serverUid, int version) {
        binder = newBinder;
        uid = serverUid;
        serverVersion = version;
        useShizuku = true;
        List<PermissionGate> toRun;
        synchronized (gates) {
            toRun = new ArrayList<>(gates);
        }
        for (PermissionGate gate : toRun) {
            gate.run();
        }
    }

    /** The privileged service; calls to system services are relayed through its binder. */
    public static IInterface getService() {
        return () -> binder;
    }

    public static int getServerVersion() {
        return serverVersion;
    }

    public static boolean isServiceReady() {
        return binder != null && binder.pingBinder();
    }

    /** The working mode (0 root, 3 privileged service). */
    public static int getMode() {
        return Prefs.getWorkingMode();
    }

    /** The uid of the privileged service: 0 for root, 2000 for adb, -1 when it is not there. */
    public static int getPermissionMode() {
        return isServiceReady() ? uid : -1;
    }

    public static void attachGate(PermissionGate gate) {
        synchronized (gates) {
            gates.add(gate);
        }
    }

    /** Runs the gate now when the binder is already there. */
    public static void startGate(PermissionGate gate) {
        if (isServiceReady()) {
            gate.run();
        }
    }

    /** A gate that runs now when the binder is there and again each time it arrives. */
    public static void register(PermissionGate gate) {
        attachGate(gate);
        startGate(gate);
    }

    public static void releaseGate(PermissionGate gate) {
        synchronized (gates) {
            gates.remove(gate);
        }
    }
}
