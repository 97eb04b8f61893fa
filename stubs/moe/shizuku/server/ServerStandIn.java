// Stand-in for the privileged server (root or adb) that the app hands its system-service calls to:
// ShizukuBinderWrapper sends each call as transaction 1 (interface token, target binder, code,
// flags from version 13, then the call's own data). Here the server runs in process. App-op calls
// (modes, package and uid ops, reset) are run against the AppOpsManager of this host, and the op
// watchers are kept here; the host reports op use through opActiveChanged/opNoted, as the system's
// op service would. Uid observers are accepted and kept; package and user queries are answered from
// this host's PackageManager and UserManager (its packages count as installed for every user, each
// user's copy carrying that user's uid), runtime permissions from its PackageManager. Calls to
// other services go to the target binder as they are.
package moe.shizuku.server;

import android.app.AppOpsManager;
import android.app.IUidObserver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ParceledListSlice;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.UserManager;

import com.android.internal.app.IAppOpsActiveCallback;
import com.android.internal.app.IAppOpsNotedCallback;
import com.android.internal.app.IAppOpsService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ServerStandIn extends Binder {

    public static final String DESCRIPTOR = "moe.shizuku.server.IShizukuService";
    private static final String ACTIVITY_MANAGER = "android.app.IActivityManager";
    private static final String APP_OPS = "com.android.internal.app.IAppOpsService";
    private static final String PACKAGE_MANAGER = "android.content.pm.IPackageManager";
    private static final String USER_MANAGER = "android.os.IUserManager";
    private static final String PERMISSION_MANAGER = "android.permission.IPermissionManager";

    private final Context context;
    private final int version;
    public final Map<IBinder, int[]> activeWatchers = new LinkedHashMap<>();
    public final Map<IBinder, int[]> notedWatchers = new LinkedHashMap<>();
    public final List<IBinder> uidObservers = new ArrayList<>();

    public ServerStandIn(Context context, int version) {
        this.context = context;
        this.version = version;
    }

    private static int code(Class<?> stub, String name) {
        try {
            java.lang.reflect.Field field = stub.getDeclaredField("TRANSACTION_" + name);
            field.setAccessible(true);
            return field.getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        IBinder target = data.readStrongBinder();
        int targetCode = data.readInt();
        int targetFlags = version >= 13 ? data.readInt() : flags;
        // A service the host does not publish comes as a null binder; its interface token, at the
        // start of the call's data, names it.
        String descriptor = target != null ? target.getInterfaceDescriptor() : token(data);
        if (APP_OPS.equals(descriptor) && appOps(targetCode, data, reply)) {
            return true;
        }
        if (ACTIVITY_MANAGER.equals(descriptor) && activityManager(targetCode, data, reply)) {
            return true;
        }
        if (PACKAGE_MANAGER.equals(descriptor) && packageManager(targetCode, data, reply)) {
            return true;
        }
        if (USER_MANAGER.equals(descriptor) && userManager(targetCode, data, reply)) {
            return true;
        }
        if (PERMISSION_MANAGER.equals(descriptor) && permissionManager(targetCode, data, reply)) {
            return true;
        }
        Parcel rest = Parcel.obtain();
        try {
            rest.appendFrom(data, data.dataPosition(), data.dataSize() - data.dataPosition());
            rest.setDataPosition(0);
            return target.transact(targetCode, rest, reply, targetFlags);
        } finally {
            rest.recycle();
        }
    }

    private static String token(Parcel data) {
        int position = data.dataPosition();
        for (String descriptor : new String[]{APP_OPS, ACTIVITY_MANAGER, PACKAGE_MANAGER, USER_MANAGER, PERMISSION_MANAGER}) {
            try {
                data.enforceInterface(descriptor);
                return descriptor;
            } catch (SecurityException ignored) {
            } finally {
                data.setDataPosition(position);
            }
        }
        return null;
    }

    private boolean appOps(int code, Parcel data, Parcel reply) {
        Class<?> stub = IAppOpsService.Stub.class;
        data.enforceInterface(APP_OPS);
        if (code == code(stub, "setMode")) {
            int op = data.readInt();
            int uid = data.readInt();
            String packageName = data.readString();
            int mode = data.readInt();
            context.getSystemService(AppOpsManager.class).setMode(op, uid, packageName, mode);
        } else if (code == code(stub, "setUidMode")) {
            int op = data.readInt();
            int uid = data.readInt();
            int mode = data.readInt();
            context.getSystemService(AppOpsManager.class).setUidMode(op, uid, mode);
        } else if (code == code(stub, "getOpsForPackage")) {
            int uid = data.readInt();
            String packageName = data.readString();
            int[] ops = data.createIntArray();
            reply.writeNoException();
            reply.writeTypedList(opsForPackage(uid, packageName, ops));
            return true;
        } else if (code == code(stub, "getPackagesForOps")) {
            int[] ops = data.createIntArray();
            reply.writeNoException();
            reply.writeTypedList(context.getSystemService(AppOpsManager.class).getPackagesForOps(ops));
            return true;
        } else if (code == code(stub, "getUidOps")) {
            int uid = data.readInt();
            int[] ops = data.createIntArray();
            reply.writeNoException();
            reply.writeTypedList(uidOps(uid, ops));
            return true;
        } else if (code == code(stub, "resetAllModes")) {
            resetAllModes(data.readInt(), data.readString());
        } else if (code == code(stub, "startWatchingActive")) {
            int[] ops = data.createIntArray();
            synchronized (activeWatchers) {
                activeWatchers.put(data.readStrongBinder(), ops);
            }
        } else if (code == code(stub, "stopWatchingActive")) {
            synchronized (activeWatchers) {
                activeWatchers.remove(data.readStrongBinder());
            }
        } else if (code == code(stub, "startWatchingNoted")) {
            int[] ops = data.createIntArray();
            synchronized (notedWatchers) {
                notedWatchers.put(data.readStrongBinder(), ops);
            }
        } else if (code == code(stub, "stopWatchingNoted")) {
            synchronized (notedWatchers) {
                notedWatchers.remove(data.readStrongBinder());
            }
        } else {
            return false;
        }
        reply.writeNoException();
        return true;
    }

    /**
     * A package's ops as the system lists them: those it used (the host's list) and those whose
     * package mode was set away from the default.
     */
    private List<AppOpsManager.PackageOps> opsForPackage(int uid, String packageName, int[] ops) {
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        List<AppOpsManager.PackageOps> used = appOps.getOpsForPackage(uid, packageName, ops);
        List<AppOpsManager.OpEntry> entries = new ArrayList<>();
        if (used != null && !used.isEmpty()) {
            entries.addAll(used.get(0).getOps());
        }
        for (AppOpsManager.OpEntry set : modesSet(uid, packageName, ops)) {
            boolean listed = false;
            for (AppOpsManager.OpEntry entry : entries) {
                listed |= entry.getOp() == set.getOp();
            }
            if (!listed) {
                entries.add(set);
            }
        }
        List<AppOpsManager.PackageOps> result = new ArrayList<>();
        if (!entries.isEmpty()) {
            result.add(new AppOpsManager.PackageOps(packageName, uid, entries));
        }
        return result;
    }

    /** A uid's ops as the system lists them: those whose uid mode was set away from the default. */
    private List<AppOpsManager.PackageOps> uidOps(int uid, int[] ops) {
        List<AppOpsManager.OpEntry> entries = modesSet(uid, null, ops);
        List<AppOpsManager.PackageOps> result = new ArrayList<>();
        if (!entries.isEmpty()) {
            result.add(new AppOpsManager.PackageOps(null, uid, entries));
        }
        return result;
    }

    /**
     * The modes set on this host away from the op's default: a package's own (the host keeps a
     * uid's modes under no package name), of the ops asked for (all for null).
     */
    private List<AppOpsManager.OpEntry> modesSet(int uid, String packageName, int[] ops) {
        List<AppOpsManager.PackageOps> all = context.getSystemService(AppOpsManager.class).getPackagesForOps(ops);
        List<AppOpsManager.OpEntry> entries = new ArrayList<>();
        for (AppOpsManager.PackageOps set : all != null ? all : new ArrayList<AppOpsManager.PackageOps>()) {
            if (set.getUid() == uid && java.util.Objects.equals(set.getPackageName(), packageName)) {
                for (AppOpsManager.OpEntry entry : set.getOps()) {
                    if (entry.getMode() != AppOpsManager.opToDefaultMode(entry.getOp())) {
                        entries.add(entry);
                    }
                }
            }
        }
        return entries;
    }

    /**
     * Every op of the user's packages (or of one package) set back to its default mode, and the
     * uid modes of their uids (the host keeps those under no package name).
     */
    private void resetAllModes(int userId, String packageName) {
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        List<AppOpsManager.PackageOps> packages = appOps.getPackagesForOps((int[]) null);
        if (packages == null) {
            return;
        }
        int packageUid = -1;
        try {
            packageUid = packageName == null ? -1 : UserHandle.getUid(userId,
                    UserHandle.getAppId(context.getPackageManager().getApplicationInfo(packageName, 0).uid));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        for (AppOpsManager.PackageOps ops : packages) {
            boolean ofPackage = packageName == null || packageName.equals(ops.getPackageName())
                    || (ops.getPackageName() == null && ops.getUid() == packageUid);
            if (ops.getUid() / 100000 != userId || !ofPackage) {
                continue;
            }
            for (AppOpsManager.OpEntry entry : ops.getOps()) {
                appOps.setMode(entry.getOp(), ops.getUid(), ops.getPackageName(), AppOpsManager.opToDefaultMode(entry.getOp()));
            }
        }
    }

    private boolean activityManager(int code, Parcel data, Parcel reply) {
        Class<?> stub = android.app.IActivityManager.Stub.class;
        data.enforceInterface(ACTIVITY_MANAGER);
        // Only the observer binder is read and kept; the which mask, cutpoint and calling package
        // after it are left unread. Observers hear nothing until the host calls uidGone, whereas
        // the system's activity manager reports uid changes by itself, limited to the kinds named
        // in the mask.
        if (code == code(stub, "registerUidObserver")) {
            synchronized (uidObservers) {
                uidObservers.add(data.readStrongBinder());
            }
        } else if (code == code(stub, "unregisterUidObserver")) {
            synchronized (uidObservers) {
                uidObservers.remove(data.readStrongBinder());
            }
        } else {
            return false;
        }
        reply.writeNoException();
        return true;
    }

    private boolean packageManager(int code, Parcel data, Parcel reply) {
        Class<?> stub = android.content.pm.IPackageManager.Stub.class;
        PackageManager pm = context.getPackageManager();
        data.enforceInterface(PACKAGE_MANAGER);
        if (code == code(stub, "getInstalledPackages")) {
            long flags = data.readLong();
            int userId = data.readInt();
            List<PackageInfo> packages = new ArrayList<>();
            for (PackageInfo info : pm.getInstalledPackages((int) flags)) {
                packages.add(forUser(info, userId));
            }
            reply.writeNoException();
            reply.writeTypedObject(new ParceledListSlice<>(packages), Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        } else if (code == code(stub, "getPackageInfo")) {
            String packageName = data.readString();
            long flags = data.readLong();
            int userId = data.readInt();
            PackageInfo info;
            try {
                info = forUser(pm.getPackageInfo(packageName, (int) flags), userId);
            } catch (PackageManager.NameNotFoundException e) {
                info = null;
            }
            reply.writeNoException();
            reply.writeTypedObject(info, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        } else if (code == code(stub, "getPackagesForUid")) {
            int uid = data.readInt();
            reply.writeNoException();
            reply.writeStringArray(pm.getPackagesForUid(UserHandle.getAppId(uid)));
        } else {
            return false;
        }
        return true;
    }

    /** The host's packages count as installed for every user: a copy carrying that user's uid. */
    private static PackageInfo forUser(PackageInfo info, int userId) {
        Parcel parcel = Parcel.obtain();
        try {
            info.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            PackageInfo copy = PackageInfo.CREATOR.createFromParcel(parcel);
            if (copy.applicationInfo != null) {
                copy.applicationInfo.uid = UserHandle.getUid(userId, UserHandle.getAppId(info.applicationInfo.uid));
            }
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /** Runtime permissions of this host's packages (the default device's only). */
    private boolean permissionManager(int code, Parcel data, Parcel reply) {
        Class<?> stub = android.permission.IPermissionManager.Stub.class;
        PackageManager pm = context.getPackageManager();
        data.enforceInterface(PERMISSION_MANAGER);
        if (code == code(stub, "checkPermission")) {
            String packageName = data.readString();
            String permission = data.readString();
            reply.writeNoException();
            reply.writeInt(pm.checkPermission(permission, packageName));
        } else if (code == code(stub, "getPermissionFlags")) {
            String packageName = data.readString();
            String permission = data.readString();
            data.readString();
            int userId = data.readInt();
            reply.writeNoException();
            reply.writeInt(pm.getPermissionFlags(permission, packageName, UserHandle.of(userId)));
        } else if (code == code(stub, "updatePermissionFlags")) {
            String packageName = data.readString();
            String permission = data.readString();
            int mask = data.readInt();
            int value = data.readInt();
            data.readBoolean();
            data.readString();
            int userId = data.readInt();
            pm.updatePermissionFlags(permission, packageName, mask, value, UserHandle.of(userId));
            reply.writeNoException();
        } else if (code == code(stub, "grantRuntimePermission") || code == code(stub, "revokeRuntimePermission")) {
            String packageName = data.readString();
            String permission = data.readString();
            data.readString();
            int userId = data.readInt();
            if (code == code(stub, "grantRuntimePermission")) {
                pm.grantRuntimePermission(packageName, permission, UserHandle.of(userId));
            } else {
                pm.revokeRuntimePermission(packageName, permission, UserHandle.of(userId));
            }
            reply.writeNoException();
        } else if (code == code(stub, "getPermissionInfo")) {
            String permission = data.readString();
            data.readString();
            int flags = data.readInt();
            android.content.pm.PermissionInfo info;
            try {
                info = pm.getPermissionInfo(permission, flags);
            } catch (PackageManager.NameNotFoundException e) {
                info = null;
            }
            reply.writeNoException();
            reply.writeTypedObject(info, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        } else {
            return false;
        }
        return true;
    }

    private boolean userManager(int code, Parcel data, Parcel reply) {
        data.enforceInterface(USER_MANAGER);
        // The exclude flags the call carries are not read, so every user the host's UserManager
        // knows is returned; the system's user manager leaves out partial, dying or pre-created
        // users when those flags ask it to.
        if (code != code(android.os.IUserManager.Stub.class, "getUsers")) {
            return false;
        }
        reply.writeNoException();
        reply.writeTypedList(context.getSystemService(UserManager.class).getUsers());
        return true;
    }

    private static boolean watches(int[] ops, int op) {
        for (int watched : ops) {
            if (watched == op) {
                return true;
            }
        }
        return false;
    }

    /** An app started (active true) or finished using an op: the active watchers hear of it. */
    public void opActiveChanged(int op, int uid, String packageName, boolean active) throws RemoteException {
        List<IBinder> targets = new ArrayList<>();
        synchronized (activeWatchers) {
            for (Map.Entry<IBinder, int[]> entry : activeWatchers.entrySet()) {
                if (watches(entry.getValue(), op)) {
                    targets.add(entry.getKey());
                }
            }
        }
        for (IBinder binder : targets) {
            IAppOpsActiveCallback.Stub.asInterface(binder).opActiveChanged(op, uid, packageName, null, 0, active, 0, 0);
        }
    }

    /** An app's op was noted with the given mode: the noted watchers hear of it. */
    public void opNoted(int op, int uid, String packageName, int mode) throws RemoteException {
        List<IBinder> targets = new ArrayList<>();
        synchronized (notedWatchers) {
            for (Map.Entry<IBinder, int[]> entry : notedWatchers.entrySet()) {
                if (watches(entry.getValue(), op)) {
                    targets.add(entry.getKey());
                }
            }
        }
        for (IBinder binder : targets) {
            IAppOpsNotedCallback.Stub.asInterface(binder).opNoted(op, uid, packageName, null, 0, 0, mode);
        }
    }

    /** The processes of a uid are gone: the uid observers hear of it. */
    public void uidGone(int uid) throws RemoteException {
        List<IBinder> targets;
        synchronized (uidObservers) {
            targets = new ArrayList<>(uidObservers);
        }
        // Each kept observer gets onUidGone, whatever kinds of change it registered for; the
        // system sends it only to observers whose mask includes gone events.
        for (IBinder binder : targets) {
            IUidObserver.Stub.asInterface(binder).onUidGone(uid, false);
        }
    }
}
