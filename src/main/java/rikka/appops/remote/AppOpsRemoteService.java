/*
 * Binder service implementing IAppOpsRemoteService; the native appops library is loaded when the
 * class loads. The constructor resets shared package caches, initialises op tables, starts a
 * worker HandlerThread, and builds an AppOpsPermissionSync, plus an AppOpsHistoryStore on Android
 * S and later; both share one ServiceCallback. Clients push state with sendBundle, restored under
 * a lock that the history store also receives, and the first bundle starts history watching. The
 * query and update methods hand off to the system app-ops service or to these helpers, logging any
 * throwable before rethrowing it to the caller.
 */
package rikka.appops.remote;

import android.app.ActivityThread;
import android.content.Context;
import android.ddm.DdmHandleAppName;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rikka.annotation.KeepAllowObfuscation;
import rikka.appops.AppOpsBinderHelper;
import rikka.appops.AppOpsHistoryStore;
import rikka.appops.AppOpsModes;
import rikka.appops.AppOpsPermissionSync;
import rikka.appops.AppOpsServiceHolder;
import rikka.appops.AppOpsServiceProxy;
import rikka.appops.AppOpsUtils;
import rikka.appops.OpIconMap;
import rikka.appops.IAppOpsRemoteService;
import rikka.appops.HistoricalOp;
import rikka.appops.PackageInfoRepository;
import rikka.appops.PackageOps;
import rikka.appops.ParcelableList;
import rikka.appops.R;
import rikka.appops.SensorsDisabledDatabase;
import rikka.appops.ServiceCallback;
import rikka.appops.UidState;

@KeepAllowObfuscation
public class AppOpsRemoteService extends IAppOpsRemoteService.Stub {
    private static final String TAG = "AppOpsRemoteService";

    static {
        System.loadLibrary("appops");
    }

    private final AppOpsPermissionSync serviceImpl;
    private final Handler mainHandler;
    private final HandlerThread workerThread;
    private final Handler workerHandler;
    /**
     * The same object is given to AppOpsHistoryStore, so restoring a bundle is serialised with the
     * store's own locked sections.
     */
    private final Object lock = new Object();
    /**
     * Set by the first restored bundle, so dispatchPending runs once per instance.
     */
    private boolean started = false;
    private boolean deferred = false;
    private String lastPackageName = null;
    private AppOpsHistoryStore dispatcher = null;
    private SensorsDisabledDatabase database = null;

    public AppOpsRemoteService() {
        this(ActivityThread.systemMain().getSystemContext());
    }

    public AppOpsRemoteService(Context context) {
        try {
            DdmHandleAppName.setAppName("rikka.appops:remote", 0);
        } catch (Throwable ignored) {}

        // Clear cached package data when the service is created again
        if (!PackageInfoRepository.enabled) {
            // The first construction only sets the flag; later constructions clear the three
            // shared caches, so package data from a previous instance is not reused.
            PackageInfoRepository.enabled = true;
        } else {
            PackageInfoRepository.cachedPackages.clear();
            PackageInfoRepository.packageStatus.clear();
            PackageInfoRepository.packageByPath.clear();
        }

        AppOpsUtils.init();
        // Raw names only where no labels are loaded yet: in its own process; run in the app's
        // process (the privileged service's stand-in does so) it keeps the UI's labels.
        if (OpIconMap.opNames.size() == 0) OpIconMap.loadLabels(null, Locale.ENGLISH);

        // Mark SQLiteCompatibilityWalFlags as already initialized
        try {
            // Any failure here, such as the class or field being absent, is caught, and
            // construction continues.
            Class<?> clazz = Class.forName("android.database.sqlite.SQLiteCompatibilityWalFlags");
            Field field = clazz.getDeclaredField("sInitialized");
            field.setAccessible(true);
            field.set(null, true);
        } catch (Throwable e) {
            Log.getStackTraceString(e);
        }

        // Bound to the Looper of the thread that builds the service, so that thread must have one.
        mainHandler = new Handler(Looper.myLooper());
        workerThread = new HandlerThread("worker");
        // The thread is started before getLooper is called, which waits for the thread's Looper to
        // exist.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        try {
            // If creation throws, the error is logged and a null database is passed on to
            // AppOpsPermissionSync.
            database = new SensorsDisabledDatabase();
        } catch (Throwable e) {
            Log.e(TAG, "Create database", e);
        }

        ServiceCallback callback = new ServiceCallback(this);
        serviceImpl = new AppOpsPermissionSync(database, callback);
        // Below Android S the dispatcher stays null, and dispatchPending checks the same version
        // before using it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            dispatcher = new AppOpsHistoryStore(lock, workerHandler, callback);
        }
    }

    private void restoreState(Bundle bundle) {
        // The op and mode fields are overwritten only when key a0 is present; each missing key
        // among them becomes -1.
        if (bundle.containsKey("a0")) {
            AppOpsUtils.op0 = bundle.getInt("a0", -1);
            AppOpsUtils.op1 = bundle.getInt("a1", -1);
            AppOpsUtils.op2 = bundle.getInt("a2", -1);
            AppOpsUtils.op3 = bundle.getInt("a3", -1);
            AppOpsUtils.op4 = bundle.getInt("a4", -1);
            AppOpsUtils.op5 = bundle.getInt("a19", -1);

            // Runs after the six op fields are set, so it sees the new values, and before the mode
            // fields are assigned.
            AppOpsUtils.refreshOps();

            AppOpsModes.mode0 = bundle.getInt("a10", -1);
            AppOpsModes.mode1 = bundle.getInt("a11", -1);
            AppOpsModes.mode2 = bundle.getInt("a12", -1);
            AppOpsModes.mode3 = bundle.getInt("a13", -1);
            AppOpsModes.mode4 = bundle.getInt("a14", -1);
            AppOpsModes.mode5 = bundle.getInt("a15", -1);
            AppOpsModes.mode6 = bundle.getInt("a16", -1);
            AppOpsModes.mode7 = bundle.getInt("a17", -1);
            AppOpsModes.mode8 = bundle.getInt("a18", -1);
        }

        if (bundle.containsKey("a5")) {
            String packageName = bundle.getString("a5");
            int providerMode = bundle.getInt("a6", 0);
            // The a6 resource id becomes a code: the three billing-method strings map to 1, 0 and
            // 2. An absent a6 reads as 0, which matches no resource id, so it gives 255.
            NativeAppOps.a2(
                providerMode == R.string.billing_method_alipay
                    ? 1
                    : (providerMode == R.string.billing_method_google_play
                            ? 0
                            : (providerMode == R.string.billing_method_redeem ? 2 : 255)),
                packageName, bundle.getString("a7"), 0L);
            lastPackageName = packageName;
        }

        // Overwritten on every bundle; a missing a8 turns it back to false.
        deferred = bundle.getBoolean("a8");

        try {
            int[] intArray = bundle.getIntArray("a9");
            // If a9 is absent, opsArray is set to null before reading its length throws. The
            // throwable is logged and restoring continues.
            serviceImpl.opsArray = intArray;

            ArrayList<String> list = new ArrayList<>(intArray.length);
            for (int i : intArray)
                list.add(AppOpsUtils.opToName(i));
            list.toString();
        } catch (Throwable e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        // Only the first bundle starts the dispatcher; later bundles just update state.
        if (!started) {
            started = true;
            dispatchPending();
        }
    }

    private boolean isDeferred() {
        // True when the native check with 0 reports true, or when a8 was set and no bundle has yet
        // carried a5. For example, a8 true with no a5 received gives true until a bundle with a5
        // arrives.
        return NativeAppOps.a1(0) ||
                (deferred && lastPackageName == null);
    }

    private void dispatchPending() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            dispatcher.startWatching();
        }
    }

    /**
     * Static access to the private isDeferred of a given instance.
     */
    public static boolean isDeferredFor(AppOpsRemoteService service) {
        return service.isDeferred();
    }

    @Override
    public void ping() throws RemoteException {
        System.exit(0);
    }

    @Override
    public void sendBundle(Bundle bundle) {
        // A null bundle is ignored without touching state or starting the dispatcher.
        if (bundle == null) {
            return;
        }

        synchronized (lock) {
            restoreState(bundle);
        }
    }

    @Override
    public void setIntArray(int[] intArray) {
        try {
            // Same handling as key a9 in restoreState, except that a failure, including a null
            // array, is rethrown to the caller.
            serviceImpl.opsArray = intArray;

            ArrayList<String> list = new ArrayList<>(intArray.length);
            for (int i : intArray)
                list.add(AppOpsUtils.opToName(i));
            list.toString();
        } catch (Throwable e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw e;
        }
    }

    @Override
    public ParcelableList<HistoricalOp> queryRange(long fromMillis, long toMillis) {
        try {
            // Wraps the history store's results for the given time range in a ParcelableList for
            // return over Binder.
            return new ParcelableList<>(dispatcher.queryHistory(fromMillis, toMillis));
        } catch (Throwable e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw e;
        }
    }

    @Override
    public List<PackageOps> fetchItems(int uid, int[] code) throws RemoteException {
        try {
            // Goes to the static helper for the uid's entries; no instance state of this service
            // is used.
            return AppOpsPermissionSync.getUidOpEntries(uid, code);
        } catch (Throwable e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw e;
        }
    }

    @Override
    public List<PackageOps> queryItems(int uid, String packageName, int[] ops) throws RemoteException {
        try {
            // Reads the package's ops from the system app-ops service and converts the result into
            // this app's PackageOps.
            return AppOpsBinderHelper.convertPackageOps(
                    AppOpsServiceHolder.APP_OPS.get().getOpsForPackage(uid, packageName, ops));
        } catch (Throwable e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw e;
        }
    }

    @Override
    public PackageOps fetchItem(String packageName, int uid, int targetSdkVersion, String[] permissions) throws RemoteException {
        try {
            return serviceImpl.getPackageOps(packageName, uid, permissions);
        } catch (Throwable e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw e;
        }
    }

    @Override
    public void applyValues(int opCode, int uid, int mode) throws RemoteException {
        try {
            // Sets the mode for the whole uid, not for one package.
            AppOpsServiceHolder.APP_OPS.get().setUidMode(opCode, uid, mode);
        } catch (Throwable e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw e;
        }
    }

    @Override
    public void submitRequest(
            int uid, String packageName, ParcelableList<UidState> opsList,
            int targetSdkVersion, String[] permissions) throws RemoteException {
        try {
            // Passes the parcelled list's items, together with the permissions, to the sync helper
            // for that uid and package.
            serviceImpl.syncPermissions(uid, packageName, opsList.items, permissions);
        } catch (Throwable e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw e;
        }
    }

    @Override
    public void reportEvent(int opCode, int uid, String packageName, int mode) throws RemoteException {
        try {
            // Unlike applyValues, this sets the mode for one package under the uid.
            AppOpsServiceProxy.setMode2(opCode, uid, packageName, mode);
        } catch (Throwable e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw e;
        }
    }
}
