package rikka.appops;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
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

    /** Told when the privileged service's binder arrives (null when it died). */
    public interface BinderListener {
        void onBinderReceived(Object service);
    }

    private static final List<BinderListener> observers = new ArrayList<>();

    /** The privileged service's permission that this app holds to use it. */
    public static final String PERMISSION = "moe.shizuku.manager.permission.API_V23";

    /** Told the answer to a permission request (request code, 0 when granted). */
    public interface PermissionResultListener {
        void onPermissionResult(int requestCode, int resultCode);
    }

    public static final class ListenerHolder {
        public final PermissionResultListener listener;

        public ListenerHolder(PermissionResultListener listener) {
            this.listener = listener;
        }
    }

    public static final Object listenerLock = new Object();
    public static final List<ListenerHolder> listeners = new ArrayList<>();

    /** Whether "denied forever" was asked already, and the answer kept from the last ask. */
    public static boolean checkedFlag;
    public static boolean cachedFlag;

    /** Called when the privileged service hands its binder over, with its uid and version. */
    public static void onBinderReceived(IBinder newBinder, int serverUid, int version) {
        binder = newBinder;
        uid = serverUid;
        serverVersion = version;
        useShizuku = true;
        // The UI process takes the app-op service of the working mode here, as MonitorService does
        // in the ":monitor" process.
        int mode = Prefs.store != null ? getMode() : -1;
        if (ViewUtils.appOpsService == null || ViewUtils.appOpsService.getWorkingMode() != mode) {
            ViewUtils.appOpsService = mode == 3 ? new AppOpsServiceImpl() : new NoOpAppOpsService();
        }
        List<PermissionGate> toRun;
        synchronized (gates) {
            toRun = new ArrayList<>(gates);
        }
        for (PermissionGate gate : toRun) {
            gate.run();
        }
        List<BinderListener> toTell;
        synchronized (observers) {
            toTell = new ArrayList<>(observers);
        }
        for (BinderListener observer : toTell) {
            observer.onBinderReceived(newBinder);
        }
    }

    public static void addObserver(BinderListener observer) {
        synchronized (observers) {
            observers.add(observer);
        }
    }

    public static void removeObserver(BinderListener observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    /** This app's grant of {@link #PERMISSION} on this host (0 granted, -1 denied). */
    public static int permissionStatus() {
        return AppContext.get().checkSelfPermission(PERMISSION);
    }

    /** A permission that policy revoked can't be asked for again. */
    public static boolean isDeniedForever() {
        Context context = AppContext.get();
        return context.getPackageManager().isPermissionRevokedByPolicy(PERMISSION, context.getPackageName());
    }

    /**
     * Asks for {@link #PERMISSION}; the answer (this host's grant) goes to every listener on the
     * main thread, request code 3000, a moment later, as a prompt's answer would (after the
     * request itself is shown).
     */
    public static void requestPermission() {
        int result = permissionStatus() == PackageManager.PERMISSION_GRANTED ? 0 : -1;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            List<ListenerHolder> toTell;
            synchronized (listenerLock) {
                toTell = new ArrayList<>(listeners);
            }
            for (ListenerHolder holder : toTell) {
                holder.listener.onPermissionResult(3000, result);
            }
        }, 300);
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
    public static int getServerUid() {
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
