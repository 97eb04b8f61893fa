/*
 * Keeps Android runtime permission state and app-op modes for one app in step, in both directions.
 * syncPermissions takes requested op modes and merges them per permission group by priority. It
 * turns each group's mode into a flags word that applyRuntimePermission uses to grant or revoke
 * and to set permission flags, then writes the op modes back through the app-ops service.
 * getPackageOps builds the reverse view: it merges uid-level and package-level op entries, adds or
 * removes ops to match the requested permissions and opsArray, then derives each
 * runtime-permission op's mode from grant state and flags. The sensors_disabled table is shared:
 * the constructor replays it, syncPermissions inserts or deletes rows, and getPackageOps reads it
 * to report the sensors op.
 */
package rikka.appops;

import android.companion.virtual.VirtualDeviceManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.permission.IPermissionManager;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import rikka.appops.app.OpEntryCompat;

/**
 * Instances need opsArray assigned before getPackageOps, which iterates it; syncPermissions and
 * the static members do not read it.
 */
public final class AppOpsPermissionSync {

    /**
     * Held in its own field so syncPermissions can find the coarse and fine location states by
     * reference comparison against these exact objects.
     */
    public static final PermissionGroup coarseLocationGroup = new PermissionGroup(Collections.singletonList(
            "android.permission.ACCESS_COARSE_LOCATION"));
    /**
     * Same object as the fine-location entry in permissionGroups; syncPermissions compares states
     * against it with ==.
     */
    public static final PermissionGroup fineLocationGroup = new PermissionGroup(Collections.singletonList(
            "android.permission.ACCESS_FINE_LOCATION"));
    /**
     * syncPermissions assigns an op to the first group whose ops contain it and applies the
     * group's merged mode to every permission listed here. Ops found in no group are skipped.
     */
    public static final List<PermissionGroup> permissionGroups = ArrayUtils.listOf(new PermissionGroup[]{
            new PermissionGroup(ArrayUtils.listOf(new String[]{
                    "android.permission.READ_CONTACTS",
                    "android.permission.WRITE_CONTACTS",
                    "android.permission.GET_ACCOUNTS"})),
            new PermissionGroup(ArrayUtils.listOf(new String[]{
                    "android.permission.READ_CALENDAR",
                    "android.permission.WRITE_CALENDAR"})),
            new PermissionGroup(ArrayUtils.listOf(new String[]{
                    "android.permission.SEND_SMS",
                    "android.permission.RECEIVE_SMS",
                    "android.permission.READ_SMS",
                    "android.permission.RECEIVE_MMS",
                    "android.permission.RECEIVE_WAP_PUSH",
                    "android.permission.READ_CELL_BROADCASTS"})),
            new PermissionGroup(ArrayUtils.listOf(new String[]{
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.ACCESS_MEDIA_LOCATION"})),
            coarseLocationGroup,
            fineLocationGroup,
            new PermissionGroup(ArrayUtils.listOf(new String[]{
                    "android.permission.READ_CALL_LOG",
                    "android.permission.WRITE_CALL_LOG",
                    "android.permission.PROCESS_OUTGOING_CALLS"})),
            new PermissionGroup(ArrayUtils.listOf(new String[]{
                    "android.permission.READ_PHONE_STATE",
                    "android.permission.READ_PHONE_NUMBERS",
                    "android.permission.CALL_PHONE",
                    "com.android.voicemail.permission.ADD_VOICEMAIL",
                    "android.permission.USE_SIP",
                    "android.permission.ANSWER_PHONE_CALLS",
                    "android.permission.ACCEPT_HANDOVER"})),
            new PermissionGroup(Collections.singletonList(
                    "android.permission.RECORD_AUDIO")),
            new PermissionGroup(Collections.singletonList(
                    "android.permission.ACTIVITY_RECOGNITION")),
            new PermissionGroup(Collections.singletonList(
                    "android.permission.CAMERA")),
            new PermissionGroup(Collections.singletonList(
                    "android.permission.BODY_SENSORS"))});
    /**
     * Lower index wins when a group sees several modes. For example, MODE_ALLOWED (index 4)
     * followed by MODE_IGNORED (index 0) leaves the group at MODE_IGNORED. A mode missing from the
     * list has index -1: it never replaces a listed mode, but any mode replaces it.
     */
    public static final List<Integer> permissionPriorities = ArrayUtils.listOf(new Integer[]{
            AppOpsUtils.MODE_IGNORED,
            AppOpsUtils.MODE_ASK,
            AppOpsUtils.MODE_DENY_FIXED,
            AppOpsUtils.MODE_FOREGROUND,
            AppOpsUtils.MODE_ALLOWED,
            AppOpsUtils.MODE_DENY});

    /**
     * Extra ops that getPackageOps adds to every package's list, as long as their permission, if
     * any, is requested.
     */
    public int[] opsArray;
    /**
     * Holds the sensors_disabled table of uid and package_name rows; writes in syncPermissions
     * lock on this object.
     */
    public final SensorsDisabledDatabase database;
    /**
     * When true, syncPermissions writes no permission or op state, and getPackageOps reports every
     * op at its default mode.
     */
    public final BooleanSupplier resetCondition;
    /**
     * Binder of the system sensor service; setUidIdleState sends its shell-style commands through
     * it.
     */
    public final IBinder sensorService;

    /**
     * On Q and later, rebuilds the sensor block for every stored uid, so apps recorded as
     * sensors-disabled are set idle again.
     */
    public AppOpsPermissionSync(SensorsDisabledDatabase database, ResetCondition resetCondition) {
        this.database = database;
        this.resetCondition = resetCondition;
        sensorService = ServiceManager.getService("sensorservice");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            List<Pair<String, Integer>> list = new ArrayList<>();
            // All rows are read and the cursor is closed before any command is sent, so the query
            // is not held open during binder calls.
            try (Cursor cursor = database.db.query("sensors_disabled", null, null, null, null, null, null)) {
                int indexUid = cursor.getColumnIndex("uid");
                int indexPackageName = cursor.getColumnIndex("package_name");
                while (cursor.moveToNext()) {
                    int uid = cursor.getInt(indexUid);
                    String packageName = cursor.getString(indexPackageName);
                    list.add(new Pair<>(packageName, uid));
                }
            }
            // Passing false means each stored package is put into the idle uid state again.
            for (Pair<String, Integer> pair : list) {
                setUidIdleState(pair.first, pair.second, false);
            }
        }
    }

    /**
     * With reset false it asks the sensor service to treat the package as idle, which blocks its
     * sensors; with reset true it clears that override.
     */
    public final void setUidIdleState(String packageName, int uid, boolean reset) {
        int perUserRange = UserConstants.PER_USER_RANGE;
        // The user id is the uid divided by 100000; for example, uid 1010123 gives user 10, which
        // the command targets with --user.
        int userId = uid / 100000;
        if (!reset) {
            AppOpsBinderHelper.requestOpsDump(sensorService, new String[] {
                    "set-uid-state", packageName, "idle", "--user", String.valueOf(userId) });
        } else {
            AppOpsBinderHelper.requestOpsDump(sensorService, new String[]{
                    "reset-uid-state", packageName, "--user", String.valueOf(userId) });
        }
    }

    /**
     * Applies the modes in uidStates to the runtime permissions of uid/packageName, then writes
     * the op modes themselves. installedPermissions filters which permissions are touched when it
     * is non-null. The caller's uidStates list is cleared or sorted in place.
     */
    public final void syncPermissions(int uid, String packageName, List<UidState> uidStates, String[] installedPermissions) throws RemoteException {
        // One entry per permission group that received at least one permission op, carrying the
        // merged mode and the permissions that actually had an op.
        List<PermissionState> permissionStateList = new ArrayList<>();
        for (UidState uidState: uidStates) {
            int op = uidState.op;
            if (!AppOpsUtils.isPermissionOp(op)) {
                continue;
            }
            int mode = uidState.mode;
            String permissionName = AppOpsUtils.opToPermission(op);
            // A group already seen is found through the op's permission name; only for a new group
            // is the op looked up in permissionGroups.
            PermissionState permissionState = permissionStateList.stream()
                    .filter(state -> state.group.permissions.contains(permissionName))
                    .findFirst()
                    .orElse(null);
            if (permissionState == null) {
                PermissionGroup permissionGroupOfOp = permissionGroups.stream()
                        .filter(group -> group.ops.contains(op))
                        .findFirst()
                        .orElse(null);
                if (permissionGroupOfOp == null) {
                    continue;
                }
                permissionState = new PermissionState(permissionGroupOfOp);
                permissionStateList.add(permissionState);
            }
            // origPermissions records which permissions had their own op, so later only they
            // receive the revoked-compat bit.
            permissionState.origPermissions.add(permissionName);
            // Merges by priority index; see permissionPriorities for a worked order.
            int currentPriority = permissionPriorities.indexOf(permissionState.mode);
            int priority = permissionPriorities.indexOf(mode);
            if (currentPriority == -1 || (priority != -1 && priority < currentPriority)) {
                permissionState.mode = mode;
            }
        }
        // The location states are captured before a possible reset clears the list, and they
        // decide whether coarse and fine location copy each other's state.
        PermissionState coarseState = permissionStateList.stream()
                .filter(permissionState -> permissionState.group == coarseLocationGroup)
                .findFirst()
                .orElse(null);
        PermissionState fineState = permissionStateList.stream()
                .filter(permissionState -> permissionState.group == fineLocationGroup)
                .findFirst()
                .orElse(null);
        // On reset, both lists are emptied, so neither loop below grants, revokes or writes any
        // op.
        if (resetCondition.getAsBoolean()) {
            permissionStateList.clear();
            uidStates.clear();
        }
        // sync mode from appops to permissions
        for (PermissionState permissionState: permissionStateList) {
            // Flags start at 2 (one-time), which is what MODE_ASK keeps. Granted modes give 1.
            // MODE_IGNORED gives 33 (0x21), which grants with the revoked-compat bit. Every other
            // mode gives 4, which revokes and marks the permission user-fixed.
            int flags = 2;
            int origState = permissionState.mode;
            boolean granted = origState == AppOpsUtils.MODE_ALLOWED ||
                    origState == AppOpsUtils.MODE_FOREGROUND;
            if (granted) {
                flags = 1;
            } else {
                if (origState == AppOpsUtils.MODE_IGNORED) {
                    flags = 33;
                } else if (origState != AppOpsUtils.MODE_ASK) {
                    flags = 4;
                }
            }
            // On S and later, a granted fine-location group also sets the accuracy flag (0x40),
            // while every other group carries 0x80 so that applying its flags to
            // ACCESS_FINE_LOCATION leaves the accuracy flag alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (permissionState == fineState) {
                    if ((flags & 1) == 1) {
                        flags |= 0x40;
                    }
                } else {
                    flags |= 0x80;
                }
            }
            for (String permission: permissionState.group.permissions) {
                // A null installedPermissions means no filtering: every permission of the group is
                // considered.
                if (installedPermissions != null && ArrayUtils.indexOf(installedPermissions, permission) < 0) {
                    continue;
                }
                // only permissions with dangerous protection are synced; the result is cached per permission
                boolean dangerous;
                // The cache is shared across calls and threads, so both the lookup and the insert
                // happen under its lock.
                LinkedHashMap cache = PermissionCache.DANGEROUS;
                synchronized (cache) {
                    Object cached = cache.get(permission);
                    if (cached == null) {
                        boolean isDangerous = false;
                        if (UserConstants.IN_APP_PROCESS) {
                            Context context = AppContext.get();
                            try {
                                PermissionInfo info = context.getPackageManager().getPermissionInfo(permission, 0);
                                if (info != null) {
                                    // On P and later the protection comes from
                                    // PermissionProtection; before P it is the low four bits of
                                    // protectionLevel. Bit 1 is the dangerous protection level.
                                    int protection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                                            ? PermissionProtection.getProtection(info)
                                            : info.protectionLevel & 0xf;
                                    isDangerous = (protection & 1) > 0;
                                }
                            } catch (Exception ignored) {
                            }
                        } else {
                            try {
                                PermissionInfo info = AppOpsBridge.getPermissionInfo(permission, LookupFlags.DEFAULT);
                                if (info != null) {
                                    int protection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                                            ? PermissionProtection.getProtection(info)
                                            : info.protectionLevel & 0xf;
                                    isDangerous = (protection & 1) > 0;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        // A failed lookup stores false, so that permission is skipped from then on
                        // without being looked up again.
                        cached = isDangerous;
                        cache.put(permission, cached);
                    }
                    dangerous = (Boolean) cached;
                }
                // Only dangerous permissions are runtime permissions that can be granted or
                // revoked, so any other permission is left as it is.
                if (dangerous) {
                    if (permissionState.origPermissions.contains(permission)) {
                        applyRuntimePermission(uid / 100000,
                                flags,
                                permission,
                                packageName);
                    } else {
                        // Permissions of the group without an op of their own get the same flags
                        // minus 0x20. For example, an IGNORED op for READ_CONTACTS gives
                        // READ_CONTACTS 33 and WRITE_CONTACTS 1.
                        applyRuntimePermission(uid / 100000,
                                flags & ~0x20,
                                permission,
                                packageName);
                    }
                }
            }
            // sync approximately / precisely location permission
            if (permissionState.group == fineLocationGroup && coarseState == null &&
                    (flags & 0x40) == 0) {
                // Reached only for the fine group when the input had no coarse op and the accuracy
                // bit is not set. Before S that bit is never set, so coarse always follows fine;
                // on S and later it follows only when fine is not granted.
                applyRuntimePermission(uid / 100000,
                        flags,
                        "android.permission.ACCESS_COARSE_LOCATION",
                        packageName);
            } else if (permissionState.group == coarseLocationGroup && fineState == null &&
                    (!AppOpsUtils.restrictLocationSync || (flags & 6) != 0)) {
                // Reached for the coarse group when the input had no fine op, and either
                // restrictLocationSync is off or the flags carry one-time or user-fixed. Because
                // coarse flags include 0x80 on S, the accuracy flag of fine location stays
                // unchanged.
                applyRuntimePermission(uid / 100000,
                        flags,
                        "android.permission.ACCESS_FINE_LOCATION",
                        packageName);
            }
            // set background location permission
            if ((permissionState.group == coarseLocationGroup ||
                    (permissionState.group == fineLocationGroup && (flags & 4) == 0)) &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                        (installedPermissions != null && ArrayUtils.indexOf(installedPermissions, "android.permission.ACCESS_BACKGROUND_LOCATION") >= 0)) {
                // Background location is granted only for exactly MODE_ALLOWED; MODE_FOREGROUND,
                // for instance, yields flags 4, which revokes it and marks it user-fixed. Unlike
                // the loop above, a null installedPermissions skips this step altogether.
                if (origState == AppOpsUtils.MODE_ALLOWED) {
                    applyRuntimePermission(uid / 100000,
                            1,
                            "android.permission.ACCESS_BACKGROUND_LOCATION",
                            packageName);
                } else {
                    applyRuntimePermission(uid / 100000,
                            4,
                            "android.permission.ACCESS_BACKGROUND_LOCATION",
                            packageName);
                }
            }
        }
        // apply app op modes, blocking sensors through the sensor service
        // Sorting changes the caller's list, and op modes are written in the order UidStateOrder
        // gives.
        uidStates.sort(UidStateOrder.INSTANCE);
        // Op writes follow the order that UidStateOrder gives to the sorted list.
        for (UidState uidState: uidStates) {
            int origOp = uidState.op;
            int origState = uidState.mode;
            // MODE_ASK, MODE_DENY_FIXED and MODE_DENY exist only as permission states. On R and
            // later they become MODE_IGNORED for the op; before R they become the op's default
            // mode.
            if (origState == AppOpsUtils.MODE_ASK ||
                    origState == AppOpsUtils.MODE_DENY_FIXED ||
                    origState == AppOpsUtils.MODE_DENY) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    origState = AppOpsUtils.MODE_IGNORED;
                } else {
                    origState = AppOpsUtils.getDefaultMode(origOp);
                }
            }
            boolean uidMode = uidState.uidMode;
            // A mode that is still MODE_ASK after that mapping is written only for ops whose icon
            // is location, camera or microphone; any other op is skipped.
            if (origState == AppOpsUtils.MODE_ASK &&
                    OpIconMap.getOpIcon(origOp) != R.drawable.ic_permission_location_24dp &&
                    OpIconMap.getOpIcon(origOp) != R.drawable.ic_permission_camera_24dp &&
                    OpIconMap.getOpIcon(origOp) != R.drawable.ic_permission_mic_24dp) {
                continue;
            }
            // On Q and later the sensors op is not written to app ops. It is enforced by the idle
            // uid state, and the sensors_disabled table records it so that the constructor and
            // getPackageOps can restore and report it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    origOp == AppOpsUtils.OP_SENSORS) {
                boolean enabled = origState == AppOpsUtils.MODE_ALLOWED;
                // When enabled is true, the idle override is reset; otherwise the package is made
                // idle.
                setUidIdleState(packageName, uid, enabled);
                synchronized (database) {
                    if (enabled) {
                        // Allowing sensors removes every row for the uid, so a later constructor
                        // run no longer idles it.
                        database.db.execSQL(String.format(Locale.ROOT,
                                "DELETE FROM `sensors_disabled` WHERE `uid` = %d", uid));
                    } else {
                        // The insert statement is shared, so its bindings are cleared before
                        // binding uid (1) and package name (2) inside a transaction, all while
                        // holding the database lock.
                        database.db.beginTransaction();
                        try {
                            database.insertStatement.clearBindings();
                            database.insertStatement.bindLong(1, uid);
                            database.insertStatement.bindString(2, packageName);
                            database.insertStatement.executeInsert();
                            database.db.setTransactionSuccessful();
                        } finally {
                            database.db.endTransaction();
                        }
                    }
                }
            } else if (uidMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AppOpsUtils.opToName(origOp);
                AppOpsUtils.modeToName(origState);
                // On Q and later, entries flagged uidMode are written for the whole uid; any other
                // entry is written for this package.
                AppOpsServiceHolder.APP_OPS.get().setUidMode(origOp, uid, origState);
            } else {
                AppOpsUtils.opToName(origOp);
                AppOpsUtils.modeToName(origState);
                AppOpsServiceProxy.setMode2(origOp, uid, packageName, origState);
            }
        }
    }

    // flags: 1 grants the permission, 2 and 4 set the one-time or user-fixed flag, 0x20 sets the
    // revoked-compat flag, 0x40 sets the location accuracy flag and 0x80 leaves that flag untouched
    public static void applyRuntimePermission(int userId, int flags,
                                              String permissionName, String packageName) {
        // The grant bit decides between granting and revoking. For the flag value, bit 2 takes
        // precedence over bit 4, so flags 6 would produce FLAG_ONE_TIME alone.
        boolean allowed = (flags & 1) == 1;
        int orig = 0;
        if ((flags & 2) == 2) {
            orig = AppOpsModes.FLAG_ONE_TIME;
        } else if ((flags & 4) == 4) {
            orig = AppOpsModes.FLAG_USER_FIXED;
        }
        // newMask names the flags being written and newMode holds their values. FLAG_USER_FIXED is
        // always in the mask, so it is cleared whenever bit 4 is absent.
        int newMask = AppOpsModes.FLAG_USER_FIXED;
        int newMode = orig;
        // On R and later, one-time and revoked-compat join the mask. Flags 4 then clear both and
        // set user-fixed, while flags 33 set revoked-compat and clear the other two.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            newMask |= AppOpsModes.FLAG_ONE_TIME | AppOpsModes.FLAG_REVOKED_COMPAT;
            if ((flags & 0x20) == 0x20) {
                newMode |= AppOpsModes.FLAG_REVOKED_COMPAT;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Only ACCESS_FINE_LOCATION carries the accuracy flag. Without 0x80 the flag is
            // written, set when 0x40 is present and cleared otherwise.
            if (ViewUtils.areEqual(permissionName, "android.permission.ACCESS_FINE_LOCATION")) {
                if ((flags & 0x80) == 0) {
                    newMask |= AppOpsModes.FLAG_SELECTED_LOCATION_ACCURACY;
                    if ((flags & 0x40) == 0x40) {
                        newMode |= AppOpsModes.FLAG_SELECTED_LOCATION_ACCURACY;
                    }
                }
            }
        }

        try {
            // The current flags are read first; checkPermission then makes grant and revoke calls
            // happen only when the state actually changes.
            int origMode = AppOpsBridge.getPermissionFlags(userId, permissionName, packageName);
            if (allowed &&
                    AppOpsBridge.checkPermission(userId, permissionName, packageName) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Objects.requireNonNull(AppOpsServiceHolder.PERMISSION_MANAGER.get())
                            .grantRuntimePermission(packageName, permissionName, VirtualDeviceManager.PERSISTENT_DEVICE_ID_DEFAULT, userId);
                } else {
                    Objects.requireNonNull(AppOpsServiceHolder.PACKAGE_MANAGER.get())
                            .grantRuntimePermission(packageName, permissionName, userId);
                }
            } else if (!allowed &&
                    AppOpsBridge.checkPermission(userId, permissionName, packageName) == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // From R on, the package manager no longer revokes; the permission manager
                    // does, for the default device.
                    IPermissionManager permissionManager = Objects.requireNonNull(AppOpsServiceHolder.PERMISSION_MANAGER.get());
                    permissionManager.revokeRuntimePermission(packageName, permissionName, VirtualDeviceManager.PERSISTENT_DEVICE_ID_DEFAULT, userId, null);
                } else {
                    // The package manager of those versions revokes; this SDK's interface no longer
                    // declares the method, so it is looked up by name.
                    android.content.pm.IPackageManager.class
                            .getMethod("revokeRuntimePermission", String.class, String.class, int.class)
                            .invoke(Objects.requireNonNull(AppOpsServiceHolder.PACKAGE_MANAGER.get()), packageName, permissionName, userId);
                }
            }
            // origMode holds every current flag, so any flag outside newMode makes the two differ
            // and triggers the update.
            if (origMode != newMode) {
                AppOpsModes.flagsToString(origMode);
                AppOpsBridge.updatePermissionFlags(newMask, newMode, userId, permissionName, packageName);
            }
        } catch (Throwable tr) {
            // Any failure is logged and swallowed, so a grant or revoke may already have been
            // applied when a later flag update fails.
            Log.w("AppOpsRemoteServiceImpl", Log.getStackTraceString(tr));
        }
    }

    /**
     * Fetches the uid-level op entries and marks each as fromUid. Passing null, as getPackageOps
     * does, asks for every op.
     */
    public static ArrayList<PackageOps> getUidOpEntries(int uid, int[] ops) throws RemoteException {
        ArrayList<PackageOps> uidOps = AppOpsBinderHelper.convertPackageOps(AppOpsServiceHolder.APP_OPS.get().getUidOps(uid, ops));
        for (PackageOps uidPackage: uidOps) {
            Iterable<OpEntryCompat> opEntries = uidPackage.getEntries();
            if (opEntries != null) {
                for (OpEntryCompat opEntry : opEntries) {
                    opEntry.fromUid = true;
                }
            }
        }
        return uidOps;
    }

    /**
     * Builds the op list shown for one package: uid-level entries first, then package-level
     * entries, then adjustments for permissions, configured ops and sensor state, and finally
     * modes derived from the runtime permissions. installedPermissions must be non-null, because
     * it is iterated below.
     */
    public final PackageOps getPackageOps(String packageName, int uid, String[] installedPermissions) throws RemoteException {
        PackageOps packageOps = new PackageOps(packageName, uid, new ArrayList<>());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Only the first PackageOps returned for the uid is used.
            List<PackageOps> uidOps = getUidOpEntries(uid, null);
            PackageOps uidPackage = (PackageOps) kotlin.collections.CollectionsKt.firstOrNull(uidOps);
            if (uidPackage != null) {
                Iterable<OpEntryCompat> uidEntries = uidPackage.getEntries();
                if (uidEntries != null) {
                    for (OpEntryCompat opEntry : uidEntries) {
                        packageOps.putOp(opEntry);
                    }
                }
            }
        }

        List<PackageOps> appOps = AppOpsBinderHelper.convertPackageOps(AppOpsServiceHolder.APP_OPS.get()
                .getOpsForPackage(uid, packageName, null));
        PackageOps appPackage = (PackageOps) kotlin.collections.CollectionsKt.firstOrNull(appOps);
        if (appPackage != null) {
            Iterable<OpEntryCompat> appEntries = appPackage.getEntries();
            if (appEntries != null) {
                for (OpEntryCompat opEntry: appEntries) {
                    // Before the package entry is put in, an existing uid-level entry for the same
                    // op has its time and lastRejectTime raised to the later of the two.
                    OpEntryCompat e = packageOps.getOp(opEntry.getOp());
                    if (e != null) {
                        e.time = Math.max(e.time, opEntry.time);
                        e.lastRejectTime = Math.max(e.lastRejectTime, opEntry.lastRejectTime);
                    }
                    packageOps.putOp(opEntry);
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean idle;
            try {
                try (Cursor cursor = database.db.rawQuery("SELECT * FROM sensors_disabled WHERE uid = ?",
                        new String[]{Integer.toString(uid)})) {
                    // A uid with no row in sensors_disabled reports MODE_ALLOWED for the sensors
                    // op; a uid with a row reports MODE_IGNORED. A failed query is logged and
                    // treated as allowed.
                    idle = !cursor.moveToNext();
                }
            } catch (Throwable tr) {
                Log.w("AppOpsRemoteServiceImpl", Log.getStackTraceString(tr));
                idle = true;
            }
            packageOps.createOp(AppOpsUtils.OP_SENSORS, idle ? AppOpsUtils.MODE_ALLOWED : AppOpsUtils.MODE_IGNORED);
        }

        // make sure permission ops exist
        List<Integer> addedOps = new ArrayList<>();
        // Every requested permission gets its op, or OP_NONE when it has no mapping. Mirror ops
        // are remembered in addedOps so the removal pass below keeps them even when their own
        // permission is not requested.
        for (String permission: installedPermissions) {
            Integer mappedOp = AppOpsUtils.PERMISSION_TO_OP.get(permission);
            int permFirstOp = mappedOp != null ? mappedOp : AppOpsUtils.OP_NONE;
            int permSecondOp = AppOpsUtils.getMirrorOp(permFirstOp);
            if (permSecondOp != -1) {
                addedOps.add(permSecondOp);
            }
            packageOps.getOrCreateOp(permFirstOp);
        }
        // sync permission with its mirror
        for (OpEntryCompat opEntry: new ArrayList<>(packageOps.getEntries())) {
            // The loop walks a copy because getOrCreateOp adds entries. A missing mirror is
            // created and marked mirrored; an existing mirror is marked mirrored only when its
            // permission is not requested.
            int permFirstOp = opEntry.getOp();
            int permSecondOp = AppOpsUtils.getMirrorOp(permFirstOp);
            if (permSecondOp != -1 && permSecondOp != permFirstOp) {
                OpEntryCompat mirrorEntry = packageOps.getOp(permSecondOp);
                if (mirrorEntry == null) {
                    OpEntryCompat permSecondEntry = packageOps.getOrCreateOp(permSecondOp);
                    if (permSecondEntry != null) permSecondEntry.mirrored = true;
                } else {
                    String permissionName = AppOpsUtils.opToPermission(permSecondOp);
                    if (permissionName != null && !ViewUtils.contains(installedPermissions, permissionName)) {
                        mirrorEntry.mirrored = true;
                    }
                }
            }
        }
        // remove ops of permissions this app doesn't request
        for (OpEntryCompat opEntry: new ArrayList<>(packageOps.getEntries())) {
            // Ops tied to a permission the package does not request are dropped, unless they were
            // added as a mirror above.
            String permission = AppOpsUtils.opToPermission(opEntry.getOp());
            if (permission != null && !ViewUtils.contains(installedPermissions, permission)) {
                int op = opEntry.getOp();
                if (!addedOps.contains(op)) {
                    packageOps.removeOp(op);
                }
            }
        }
        // remove unsupported ops
        for (OpEntryCompat opEntry: new ArrayList<>(packageOps.getEntries())) {
            // Ops that AppOpsUtils does not consider valid are dropped.
            int op = opEntry.getOp();
            if (!AppOpsUtils.isValidOp(op)) {
                packageOps.removeOp(op);
            }
        }
        // add RUN_IN_BACKGROUND
        packageOps.getOrCreateOp(AppOpsUtils.getOpCode("RUN_IN_BACKGROUND"));
        // RUN_ANY_IN_BACKGROUND is added only from P on. The configured-ops loop below skips it,
        // so opsArray cannot add it before P.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageOps.getOrCreateOp(AppOpsUtils.getOpCode("RUN_ANY_IN_BACKGROUND"));
        }
        // add configured ops
        int[] appOpsArr = opsArray;
        // A configured op is added when it has no permission or its permission is requested.
        for (int op: appOpsArr) {
            int permFirstOp = op;
            String permission = AppOpsUtils.opToPermission(permFirstOp);
            if ((permission == null || ViewUtils.contains(installedPermissions, permission)) &&
                    !ViewUtils.areEqual("RUN_ANY_IN_BACKGROUND", AppOpsUtils.opToName(permFirstOp))) {
                packageOps.getOrCreateOp(permFirstOp);
            }
        }
        // remove media ops
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q and later the media read and write ops are never listed, even if a configured
            // op added them.
            packageOps.removeOp(AppOpsUtils.getOpCode("READ_MEDIA_AUDIO"));
            packageOps.removeOp(AppOpsUtils.getOpCode("WRITE_MEDIA_AUDIO"));
            packageOps.removeOp(AppOpsUtils.getOpCode("READ_MEDIA_VIDEO"));
            packageOps.removeOp(AppOpsUtils.getOpCode("WRITE_MEDIA_VIDEO"));
            packageOps.removeOp(AppOpsUtils.getOpCode("READ_MEDIA_IMAGES"));
            packageOps.removeOp(AppOpsUtils.getOpCode("WRITE_MEDIA_IMAGES"));
        }
        // derive modes from the runtime permission state
        boolean reset = resetCondition.getAsBoolean();
        // On reset, every entry shows its default mode, and isDefault is left as it was.
        for (OpEntryCompat opEntry: packageOps.getEntries()) {
            if (reset) {
                opEntry.setMode(AppOpsUtils.getDefaultMode(opEntry.getOp()));
                continue;
            }
            String opName = opEntry.getPermission();
            // Entries without a permission keep their mode and isDefault as they are. Mirrored or
            // non-runtime permission ops are judged only against their default mode.
            if (opEntry.hasPermission()) {
                if (opEntry.isRuntimePermission() && !opEntry.mirrored) {
                    int userId = uid / 100000;
                    boolean allowed = false;
                    // If either lookup fails, the permission is treated as not granted and as
                    // having no flags.
                    try {
                        allowed = AppOpsBridge.checkPermission(userId, opName, packageName) == PackageManager.PERMISSION_GRANTED;
                    } catch (Throwable ignored) {}
                    int orig = 0;
                    try {
                        orig = AppOpsBridge.getPermissionFlags(userId, opName, packageName);
                    } catch (Throwable ignored) {
                    }

                    boolean modeAllow = ((AppOpsModes.FLAG_SYSTEM_FIXED | AppOpsModes.FLAG_POLICY_FIXED) & orig) != 0;
                    boolean modeIgnore = (AppOpsModes.FLAG_USER_FIXED & orig) != 0;
                    boolean modeDeny = (AppOpsModes.FLAG_USER_SET & orig) != 0;
                    boolean modeForeground = (AppOpsModes.FLAG_REVOKED_COMPAT & orig) != 0;
                    boolean oneTime = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                            (AppOpsModes.FLAG_ONE_TIME & orig) != 0;
                    boolean fuzzyOneTime = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                            ((orig & AppOpsModes.FLAG_SELECTED_LOCATION_ACCURACY) != 0);

                    // Packs permission flags into local bits: 8 for system or policy fixed, 0x10
                    // for user fixed or user set, 0x20 for revoked-compat and 0x40 for accuracy.
                    // Then it adds 2 for one-time, else 1 for granted, else 4.
                    int newMask = 0;
                    if (modeAllow) newMask |= 8;
                    if (modeIgnore || modeDeny) newMask |= 0x10;
                    if (modeForeground) newMask |= 0x20;
                    if (fuzzyOneTime) newMask |= 0x40;
                    int newMode;
                    if (oneTime) {
                        newMode = newMask | 2;
                    } else if (allowed) {
                        newMode = newMask | 1;
                    } else {
                        newMode = newMask | 4;
                    }

                    // Because one-time takes precedence over granted, a granted one-time
                    // permission has bit 2 but not 1, so it maps to MODE_ASK below.
                    boolean grantedFlag = (newMode & 1) != 0;
                    boolean userFixedFlag = (newMode & 8) != 0;
                    boolean requiredReviewFlag = (newMode & 0x10) != 0;
                    boolean revokedFlag = (newMode & 2) != 0;
                    boolean fuzzyLocationFlag = (newMode & 0x40) != 0;

                    int op;
                    // A granted permission keeps MODE_IGNORED, MODE_FOREGROUND or MODE_DEFAULT
                    // from the op; anything else becomes MODE_ALLOWED.
                    if (grantedFlag) {
                        int iconRes = OpIconMap.getOpIcon(opEntry.getOp());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ViewUtils.areEqual(opEntry.getPermission(), "android.permission.ACCESS_FINE_LOCATION")) {
                            if (!fuzzyLocationFlag && !grantedFlag) {
                                if (revokedFlag) op = AppOpsUtils.MODE_ASK;
                                else if (requiredReviewFlag) op = AppOpsUtils.MODE_DENY_FIXED;
                                else op = AppOpsUtils.MODE_DENY;
                            } else {
                                int modeOfEntry = opEntry.getMode();
                                if (modeOfEntry == AppOpsUtils.MODE_IGNORED) op = AppOpsUtils.MODE_IGNORED;
                                else if (modeOfEntry == AppOpsUtils.MODE_FOREGROUND) op = AppOpsUtils.MODE_FOREGROUND;
                                else if (modeOfEntry == AppOpsUtils.MODE_DEFAULT) op = AppOpsUtils.MODE_DEFAULT;
                                else op = AppOpsUtils.MODE_ALLOWED;
                            }
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            // On R and later, a granted camera or microphone op that reads
                            // MODE_ALLOWED is shown as MODE_FOREGROUND.
                            if (opEntry.getMode() == AppOpsUtils.MODE_ALLOWED &&
                                    (iconRes == R.drawable.ic_permission_camera_24dp ||
                                            iconRes == R.drawable.ic_permission_mic_24dp)) {
                                op = AppOpsUtils.MODE_FOREGROUND;
                            } else {
                                int modeOfEntry = opEntry.getMode();
                                if (modeOfEntry == AppOpsUtils.MODE_IGNORED) op = AppOpsUtils.MODE_IGNORED;
                                else if (modeOfEntry == AppOpsUtils.MODE_FOREGROUND) op = AppOpsUtils.MODE_FOREGROUND;
                                else if (modeOfEntry == AppOpsUtils.MODE_DEFAULT) op = AppOpsUtils.MODE_DEFAULT;
                                else op = AppOpsUtils.MODE_ALLOWED;
                            }
                        } else {
                            int modeOfEntry = opEntry.getMode();
                            if (modeOfEntry == AppOpsUtils.MODE_IGNORED) op = AppOpsUtils.MODE_IGNORED;
                            else if (modeOfEntry == AppOpsUtils.MODE_FOREGROUND) op = AppOpsUtils.MODE_FOREGROUND;
                            else if (modeOfEntry == AppOpsUtils.MODE_DEFAULT) op = AppOpsUtils.MODE_DEFAULT;
                            else op = AppOpsUtils.MODE_ALLOWED;
                        }
                    } else {
                        // A permission that is not granted reads MODE_ASK when it is one-time,
                        // MODE_DENY_FIXED when it is user fixed or user set, and MODE_DENY
                        // otherwise.
                        if (revokedFlag) op = AppOpsUtils.MODE_ASK;
                        else if (requiredReviewFlag) op = AppOpsUtils.MODE_DENY_FIXED;
                        else op = AppOpsUtils.MODE_DENY;
                    }
                    opEntry.setMode(op);

                    // With a system or policy fixed flag, the entry is default when granted and
                    // not ignored; otherwise it is default only when denied or asked. For example,
                    // a granted camera permission with only user-set on R shows MODE_FOREGROUND
                    // and is not default.
                    opEntry.isDefault = userFixedFlag
                            ? grantedFlag && opEntry.getMode() != AppOpsUtils.MODE_IGNORED
                            : opEntry.getMode() == AppOpsUtils.MODE_DENY || opEntry.getMode() == AppOpsUtils.MODE_ASK;
                } else {
                    // For mirrored or non-runtime permission ops, the mode is left unchanged and
                    // compared with the op's default.
                    opEntry.isDefault = opEntry.getMode() == AppOpsUtils.getDefaultMode(opEntry.getOp());
                }
            }
        }
        return packageOps;
    }
}
