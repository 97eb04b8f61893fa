/*
 * Implements AppOpsService by forwarding to the package-manager and app-ops binders held in
 * AppOpsServiceHolder and to the AppOpsConnector singleton, and adds local filtering around those
 * calls. Every connector call is preceded by AppOpsConnector.ensureConnected(), and any throwable
 * from the connector is logged under the "AppOpsRemoteService" tag and rethrown. Binder
 * RemoteExceptions are wrapped in RuntimeException, while other paths pass throwables out
 * unchanged through sneakyThrow. setOpModes also reads preferences, RedirectManager and the local
 * ignored-op database, so that restricted ops the caller left out are reset after the submit.
 * getAllowedModes is a pure filter over OpIconMap.opModeLabels, driven by the op's group, the SDK
 * level and the requested permissions.
 */
package rikka.appops;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ParceledListSlice;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import moe.shizuku.redirectstorage.RedirectPackageInfo;

import rikka.appops.app.OpEntryCompat;

public final class AppOpsServiceImpl implements AppOpsService {

    @Override
    public void startWatching() {

    }

    @Override
    public void stopWatching() {

    }

    @Override
    public String[] getPackagesForUid(int uid) {
        try {
            String[] packagesForUid = AppOpsServiceHolder.PACKAGE_MANAGER.get().getPackagesForUid(uid);
            // A null answer from the package manager becomes an empty array, so callers can
            // iterate the result without a null check.
            return packagesForUid == null ? new String[0] : packagesForUid;
        } catch (RemoteException e) {
            // The RemoteException is rethrown unchecked, and its message and cause are kept.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public void resetAllModes(int reqUserId, String reqPackageName) {
        try {
            AppOpsServiceHolder.APP_OPS.get().resetAllModes(reqUserId, reqPackageName);
        } catch (RemoteException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public String getDescription(Context context) {
        return context.getString(R.string.shizuku_mode);
    }

    @Override
    public PackageInfo getPackageInfo(int callingUid, String packageName, long flags) {
        try {
            return PackageInfoLoader.load(callingUid, packageName, flags);
        } catch (RemoteException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public List getOpsForPackage(int uid, String packageName) throws RemoteException {
        AppOpsConnector.ensureConnected();
        try {
            return AppOpsConnector.INSTANCE.queryItems(uid, packageName, null);
        } catch (Throwable e) {
            Log.e("AppOpsRemoteService", Log.getStackTraceString(e));
            throw e;
        }
    }

    @Override
    public void setMode(int code, int uid, String packageName, int mode) {
        try {
            AppOpsConnector.ensureConnected();
            try {
                AppOpsConnector.INSTANCE.reportEvent(code, uid, packageName, mode);
            } catch (Throwable e) {
                Log.e("AppOpsRemoteService", Log.getStackTraceString(e));
                throw e;
            }
        } catch (Throwable th) {
            // sneakyThrow rethrows the original throwable without wrapping it, so checked
            // exceptions leave this method even though it declares none.
            throw sneakyThrow(th);
        }
    }

    @Override
    public void setOpModes(int uid, String packageName, ArrayList ops, int targetSdkVersion, String[] requestedPermissions) {
        try {
            // The preference defaults to true, so a missing key behaves as if the integration were
            // enabled.
            if (Prefs.getPreferences().getBoolean("integrations_storage_redirect", true)) {
                boolean storageRedirectActive = false;
                RedirectManager redirectManager = RedirectManager.get();
                try {
                    RedirectPackageInfo redirectInfo = null;
                    if (redirectManager != null) {
                        // uid / 100000 is the user id
                        redirectInfo = redirectManager.getRedirectInfo(uid / 100000, packageName);
                    }
                    if (redirectInfo != null) {
                        storageRedirectActive = true;
                    }
                } catch (Throwable th) {
                    // A failing redirect lookup is printed and reported but does not abort the
                    // request: storageRedirectActive stays false and the ops are submitted
                    // unfiltered.
                    th.printStackTrace();
                    ErrorReporter.report(th);
                }
                if (storageRedirectActive) {
                    // The loop iterates over a copy because removing from the same list it walks
                    // would throw ConcurrentModificationException; only ops whose icon is the
                    // storage icon are dropped.
                    for (UidState op : new ArrayList<UidState>(ops)) {
                        if (OpIconMap.getOpIcon(op.op) == R.drawable.ic_permission_storage_24dp) {
                            ops.remove(op);
                        }
                    }
                }
            }
            AppOpsConnector.ensureConnected();
            try {
                AppOpsConnector.INSTANCE.submitRequest(uid, packageName, new ParcelableList<>(ops), targetSdkVersion, requestedPermissions);
            } catch (Throwable e) {
                Log.e("AppOpsRemoteService", Log.getStackTraceString(e));
                throw e;
            }
            // Collects the op codes that were actually submitted, after any redirect filtering,
            // for the comparison below.
            ArrayList<Integer> arrayList = new ArrayList<>(CollectionUtils.sizeOrDefault(ops));
            Iterator<UidState> it = ops.iterator();
            while (it.hasNext()) {
                arrayList.add(Integer.valueOf(it.next().op));
            }
            // Ignored ops are stored by name for user uid / 100000, and nameToOp turns each name
            // back into an op code.
            Iterable<IgnoredOp> packageOps = ActivityUtils.getApp().getDatabase().getLastOpDao().queryIgnoredOps(uid / 100000, packageName);
            ArrayList<Integer> arrayList2 = new ArrayList<>(CollectionUtils.sizeOrDefault(packageOps));
            Iterator<IgnoredOp> it2 = packageOps.iterator();
            while (it2.hasNext()) {
                arrayList2.add(Integer.valueOf(AppOpsUtils.nameToOp(it2.next().op)));
            }
            ArrayList<Integer> arrayList3 = new ArrayList<>();
            Iterator<Integer> it3 = arrayList2.iterator();
            while (it3.hasNext()) {
                Integer next = it3.next();
                if (AppOpsUtils.isRestricted(((Number) next).intValue())) {
                    arrayList3.add(next);
                }
            }
            // Keeps the restricted ignored ops that were not submitted. Example: submitted {1, 2}
            // and restricted ignored {2, 5} leave {5}, which is then reset.
            ArrayList<Integer> arrayList4 = new ArrayList<>();
            Iterator<Integer> it4 = arrayList3.iterator();
            while (it4.hasNext()) {
                Integer next2 = it4.next();
                if (!arrayList.contains(Integer.valueOf(((Number) next2).intValue()))) {
                    arrayList4.add(next2);
                }
            }
            // Each leftover op is reset with MODE_RESET, one connector call per op. A failure
            // stops the loop, so later ops stay unreset and the throwable escapes.
            Iterator<Integer> it5 = arrayList4.iterator();
            while (it5.hasNext()) {
                int op = ((Number) it5.next()).intValue();
                int mode = AppOpsUtils.MODE_RESET;
                AppOpsConnector.ensureConnected();
                try {
                    AppOpsConnector.INSTANCE.applyValues(op, uid, mode);
                } catch (Throwable e) {
                    Log.e("AppOpsRemoteService", Log.getStackTraceString(e));
                    throw e;
                }
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public List getPackagesForOp(int op) throws RemoteException {
        AppOpsConnector.ensureConnected();
        List<PackageOps> packagesForOp;
        try {
            packagesForOp = AppOpsConnector.INSTANCE.fetchItems(op, null);
        } catch (Throwable e) {
            Log.e("AppOpsRemoteService", Log.getStackTraceString(e));
            throw e;
        }
        // Every entry of every returned package is flagged isDefault; packages whose entry list is
        // null are passed over.
        for (PackageOps packageOps : packagesForOp) {
            List<OpEntryCompat> entries = packageOps.getEntries();
            if (entries != null) {
                for (OpEntryCompat opEntryCompat : entries) {
                    opEntryCompat.isDefault = true;
                }
            }
        }
        return packagesForOp;
    }

    @Override
    public boolean isWatchingOps() {
        return OsSupport.isServiceReady();
    }

    @Override
    public int getWorkingMode() {
        return 3;
    }

    @Override
    public ArrayList getAllOps() {
        try {
            // If building the list from the users fails in any way, a list built from the fallback
            // user-name string is returned instead.
            return OpEntry.fromUsers(UserHelper.getUsers());
        } catch (Throwable tr) {
            return UserNameUtils.toUserList(AppContext.get().getString(R.string.user_name_fallback));
        }
    }

    @Override
    public PackageOps getPackageOps(String packageName, int uid, int targetSdkVersion, String[] requestedPermissions) {
        try {
            AppOpsConnector.ensureConnected();
            PackageOps packageOps;
            try {
                packageOps = AppOpsConnector.INSTANCE.fetchItem(packageName, uid, targetSdkVersion, requestedPermissions);
            } catch (Throwable e) {
                Log.e("AppOpsRemoteService", Log.getStackTraceString(e));
                throw e;
            }
            // Entries are sorted in place with OpEntryComparator, so the object handed back is the
            // connector's own, now reordered.
            packageOps.getEntries().sort(new OpEntryComparator());
            return packageOps;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public int resolveOpMode(int mode, int op, int targetSdkVersion, String[] requestedPermissions) {
        return AppOpsService.OpRemapper.remapOp(mode, op, targetSdkVersion, requestedPermissions);
    }

    @Override
    public List<Integer> getAllowedModes(int op, int currentMode, int targetSdkVersion, String[] requestedPermissions) {
        String name = AppOpsUtils.opToName(op);
        ArrayList<Integer> arrayList = new ArrayList<>();
        int size = OpIconMap.opModeLabels.size();
        for (int i = 0; i < size; i++) {
            int mode = OpIconMap.opModeLabels.keyAt(i);
            int opIcon = OpIconMap.getOpIcon(op);
            // MODE_HIDDEN is dropped before the current-mode check, so it is never offered, even
            // when it is the current mode.
            if (mode == AppOpsUtils.MODE_HIDDEN) {
                continue;
            }
            int group = AppOpsUtils.getGroup(op);
            // Any other current mode is always offered, bypassing every later rule; -1 means there
            // is no current mode to keep.
            if (currentMode != -1 && mode == currentMode) {
                arrayList.add(Integer.valueOf(mode));
                continue;
            }
            // MODE_FOREGROUND is offered only on SDK 30+ and only for ops whose icon is location,
            // camera or microphone.
            if (mode == AppOpsUtils.MODE_FOREGROUND && !(Build.VERSION.SDK_INT >= 30 && (opIcon == R.drawable.ic_permission_location_24dp || opIcon == R.drawable.ic_permission_camera_24dp || opIcon == R.drawable.ic_permission_mic_24dp))) {
                continue;
            }
            // runtime holds only for restricted ops: it is true when requestedPermissions is null,
            // otherwise true when removeAll changes the list, meaning that some toOpCode value of
            // a restricted ignored op switched to this op appears among the requested permissions.
            boolean runtime;
            if (AppOpsUtils.isRestricted(op)) {
                if (requestedPermissions == null) {
                    runtime = true;
                } else {
                    ArrayList permissions = new ArrayList();
                    Iterator<Integer> it = AppOpsUtils.ignoredOps.iterator();
                    while (it.hasNext()) {
                        Integer ignored = it.next();
                        if (AppOpsUtils.opToSwitch(ignored.intValue()) == op && AppOpsUtils.isRestricted(ignored.intValue())) {
                            permissions.add(AppOpsUtils.toOpCode(ignored.intValue()));
                        }
                    }
                    int length = requestedPermissions.length;
                    // All three branches hold the same contents; an empty permissions array
                    // removes nothing, so runtime ends up false.
                    runtime = permissions.removeAll(length != 0
                            ? length != 1 ? new ArrayList<>(java.util.Arrays.asList(requestedPermissions))
                            : Collections.singletonList(requestedPermissions[0]) : EmptyLists.INSTANCE);
                }
            } else {
                runtime = false;
            }
            // Without runtime, MODE_RUNTIME and MODE_FOREGROUND are skipped; MODE_HIDDEN was
            // already excluded above.
            if (!runtime && (mode == AppOpsUtils.MODE_RUNTIME || mode == AppOpsUtils.MODE_FOREGROUND || mode == AppOpsUtils.MODE_HIDDEN)) {
                continue;
            }
            int sdk = Build.VERSION.SDK_INT;
            // On SDK 30+, camera and microphone ops do not get MODE_ALLOWED.
            if (sdk >= 30 && mode == AppOpsUtils.MODE_ALLOWED && (opIcon == R.drawable.ic_permission_camera_24dp || opIcon == R.drawable.ic_permission_mic_24dp)) {
                continue;
            }
            // On SDK 30+, runtime ops other than location, camera and microphone do not get
            // MODE_LIMITED.
            if (sdk >= 30 && runtime && mode == AppOpsUtils.MODE_LIMITED && opIcon != R.drawable.ic_permission_location_24dp && opIcon != R.drawable.ic_permission_camera_24dp && opIcon != R.drawable.ic_permission_mic_24dp) {
                continue;
            }
            // On SDK 29+, a runtime location op of an app targeting 29+ that did not request
            // ACCESS_BACKGROUND_LOCATION loses MODE_ALLOWED. The rule is skipped when
            // requestedPermissions is null.
            if (sdk >= 29 && mode == AppOpsUtils.MODE_ALLOWED && runtime && targetSdkVersion >= 29 && requestedPermissions != null && ArrayUtils.indexOf(requestedPermissions, "android.permission.ACCESS_BACKGROUND_LOCATION") < 0 && opIcon == R.drawable.ic_permission_location_24dp) {
                continue;
            }
            int special = AppOpsUtils.MODE_SPECIAL;
            // MODE_SPECIAL is offered only when the op's group value equals that same constant;
            // the next check does the same for MODE_SPECIAL_DEFAULT.
            if (mode == special && group != special) {
                continue;
            }
            int specialDefault = AppOpsUtils.MODE_SPECIAL_DEFAULT;
            if (mode == specialDefault && group != specialDefault) {
                continue;
            }
            // Ops in the MODE_SPECIAL_DEFAULT group are never offered a reset.
            if (mode == AppOpsUtils.MODE_RESET && group == AppOpsUtils.MODE_SPECIAL_DEFAULT) {
                continue;
            }
            // MODE_LIMITED is withheld from the listed op names and from
            // AppOpsUtils.EXTRA_PERMISSION, each compared through ViewUtils.matches.
            if (mode == AppOpsUtils.MODE_LIMITED && (ViewUtils.matches(name, "RUN_IN_BACKGROUND")
                    || ViewUtils.matches(name, "RUN_ANY_IN_BACKGROUND")
                    || ViewUtils.matches(name, "READ_EXTERNAL_STORAGE")
                    || ViewUtils.matches(name, "WRITE_EXTERNAL_STORAGE")
                    || ViewUtils.matches(name, "ACCESS_MEDIA_LOCATION")
                    || ViewUtils.matches(name, "LEGACY_STORAGE")
                    || ViewUtils.matches(name, "READ_MEDIA_AUDIO")
                    || ViewUtils.matches(name, "WRITE_MEDIA_AUDIO")
                    || ViewUtils.matches(name, "READ_MEDIA_VIDEO")
                    || ViewUtils.matches(name, "WRITE_MEDIA_VIDEO")
                    || ViewUtils.matches(name, "READ_MEDIA_IMAGES")
                    || ViewUtils.matches(name, "WRITE_MEDIA_IMAGES")
                    || ViewUtils.matches(name, "START_FOREGROUND")
                    || ViewUtils.matches(name, "WAKE_LOCK")
                    || ViewUtils.matches(name, "SYSTEM_ALERT_WINDOW")
                    || ViewUtils.matches(name, "NO_ISOLATED_STORAGE")
                    || ViewUtils.matches(name, "MANAGE_EXTERNAL_STORAGE")
                    || ViewUtils.matches(name, AppOpsUtils.EXTRA_PERMISSION))) {
                continue;
            }
            // On SDK 29+, READ_CLIPBOARD also loses MODE_LIMITED.
            if (sdk >= 29 && mode == AppOpsUtils.MODE_LIMITED && ViewUtils.matches(name, "READ_CLIPBOARD")) {
                continue;
            }
            // LEGACY_STORAGE is never offered MODE_RESET.
            if (mode == AppOpsUtils.MODE_RESET && ViewUtils.matches(name, "LEGACY_STORAGE")) {
                continue;
            }
            arrayList.add(Integer.valueOf(mode));
        }
        return arrayList;
    }

    @Override
    public List<PackageInfo> getPackagesForOps(int flags, int userId, boolean withSignatures) {
        long flags2 = flags;
        if (withSignatures) {
            // The flags are widened to long for the API 33 overload.
            flags2 |= PackageManager.GET_SIGNATURES;
        }
        List<PackageInfo> list;
        try {
            boolean isTiramisu = Build.VERSION.SDK_INT >= 33;
            // SDK 33+ takes the long-flags overload, and older levels cast the flags back to int.
            ParceledListSlice installedPackages = isTiramisu ? AppOpsServiceHolder.PACKAGE_MANAGER.get().getInstalledPackages(flags2, userId) : AppOpsServiceHolder.PACKAGE_MANAGER.get().getInstalledPackages((int) flags2, userId);
            list = installedPackages != null ? installedPackages.getList() : null;
        } catch (RemoteException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        // A null slice or list yields the shared EmptyLists.INSTANCE rather than a new list.
        if (list == null) {
            return EmptyLists.INSTANCE;
        }
        // Works on a copy, so the removals below never touch the slice's own list.
        List<PackageInfo> arrayList = new ArrayList<>(list);
        // Drops every package for which PackageChecks.getSkipReason returns a non-null reason.
        kotlin.collections.CollectionsKt.removeAll(arrayList, PackageNotNullPredicate.INSTANCE);
        // With signatures requested, the first package matching "android" is used as a reference,
        // and every package whose signatures compare equal to it is removed. If no such package
        // exists, nothing more is removed.
        if (withSignatures) {
            Object obj = null;
            Iterator<PackageInfo> it = arrayList.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                if (ViewUtils.matches(((PackageInfo) next).packageName, "android")) {
                    obj = next;
                    break;
                }
            }
            PackageInfo packageInfo = (PackageInfo) obj;
            if (packageInfo != null) {
                kotlin.collections.CollectionsKt.removeAll(arrayList, new SameSignaturePredicate(packageInfo));
            }
        }
        return arrayList;
    }

    @Override
    public boolean isProfileOwner() {
        return true;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
