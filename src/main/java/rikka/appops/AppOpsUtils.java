package rikka.appops;

import android.app.AppOpsManager;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform's op table: op codes, names and modes.
 */
public final class AppOpsUtils {

    public static final int MODE_ALLOWED = AppOpsManager.MODE_ALLOWED;
    public static final int MODE_IGNORED = AppOpsManager.MODE_IGNORED;
    public static final int MODE_DEFAULT = AppOpsManager.MODE_DEFAULT;
    public static final int MODE_FOREGROUND = AppOpsManager.MODE_FOREGROUND;

    /** The mode that Android 11 (R) reports differently: foreground. */
    public static final int MODE_SINCE_R = AppOpsManager.MODE_FOREGROUND;
    /** What a foreground mode stands for before Android 11: allowed. */
    public static final int MODE_LEGACY_FALLBACK = AppOpsManager.MODE_ALLOWED;

    /** The mode recorded for an op use that ran (allowed). */
    public static final int defaultMode = AppOpsManager.MODE_ALLOWED;

    /** The op code for an op name such as "COARSE_LOCATION"; throws for a name this platform lacks. */
    public static int getOpCode(String name) {
        return AppOpsManager.strDebugOpToOp(name);
    }

    public static String opToName(int op) {
        return AppOpsManager.opToName(op);
    }

    public static String modeToName(int mode) {
        return AppOpsManager.modeToName(mode);
    }

    public static final int OP_NONE = AppOpsManager.OP_NONE;

    /** The op code for a valid op, -1 for any other value. */
    public static int sanitizeOp(int op) {
        return isValidOp(op) ? op : -1;
    }

    /** The op as "NAME (code)", for logs. */
    public static String describeOp(int op) {
        return opToName(op) + " (" + op + ")";
    }

    public static boolean isValidOp(int op) {
        return op >= 0 && op < AppOpsManager._NUM_OP;
    }

    /** The op that switches the op; OP_NONE switches nothing but itself. */
    public static int opToSwitch(int op) {
        return isValidOp(op) ? AppOpsManager.opToSwitch(op) : op;
    }

    /** Whether the op edit dialog leaves out its warning: ops that stand for no runtime permission. */
    public static boolean shouldHideWarning(int op) {
        return !isRuntimePermission(op);
    }

    /** The op code for a name written by opToName; -1 for a name this platform lacks. */
    public static int nameToOp(String name) {
        try {
            return getOpCode(name);
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    /**
     * The app's mode names, in the order the mode choosers offer them: the platform's, by value,
     * then the app's own modes for a runtime permission's state (one-time, denied, denied with
     * "don't ask again"), under the names that OpIconMap labels.
     */
    public static final String[] MODE_NAMES = java.util.Arrays.copyOf(AppOpsManager.MODE_NAMES, AppOpsManager.MODE_NAMES.length + 3);
    private static final int[] OWN_MODES = {AppOpsUtils.MODE_ASK, AppOpsUtils.MODE_DENY, AppOpsUtils.MODE_DENY_FIXED};

    static {
        MODE_NAMES[AppOpsManager.MODE_NAMES.length] = "-onetime";
        MODE_NAMES[AppOpsManager.MODE_NAMES.length + 1] = "-deny";
        MODE_NAMES[AppOpsManager.MODE_NAMES.length + 2] = "-unspecified";
    }

    /** The mode for a name of MODE_NAMES; -1 for an unknown name. */
    public static int nameToMode(String name) {
        for (int i = 0; i < MODE_NAMES.length; i++) {
            if (MODE_NAMES[i].equals(name)) {
                return i < AppOpsManager.MODE_NAMES.length ? i : OWN_MODES[i - AppOpsManager.MODE_NAMES.length];
            }
        }
        return -1;
    }

    /** Whether a saved mode of this op can be set again: a valid op that is its own switch. */
    public static boolean isRestorable(int op) {
        return isValidOp(op) && opToSwitch(op) == op;
    }

    /** Whether the op runs under this mode: allowed, or allowed in the foreground. */
    public static boolean isAllowed(int mode) {
        return mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_FOREGROUND;
    }

    /** The op's permission; null for none, and for OP_NONE (the switch of an op without one). */
    public static String opToPermission(int op) {
        return isValidOp(op) ? AppOpsManager.opToPermission(op) : null;
    }

    /** The mode an op has until someone sets it. */
    public static int getDefaultMode(int op) {
        return AppOpsManager.opToDefaultMode(op);
    }

    // The app's own modes for a runtime permission's state, beside the platform's: asked each
    // time (one-time), denied, and denied with "don't ask again".
    public static final int MODE_ASK = -2;
    public static final int MODE_DENY = -3;
    public static final int MODE_DENY_FIXED = -4;

    /** The sensors switch, a pseudo op past the platform's ops. */
    public static final int OP_SENSORS = AppOpsManager._NUM_OP;

    /** What an op entry that can't be read falls back to. */
    public static final int DEFAULT_OP = AppOpsManager.OP_NONE;
    public static final int DEFAULT_MODE = AppOpsManager.MODE_DEFAULT;

    /** Whether coarse location follows fine location only for one-time or fixed states. */
    public static boolean restrictLocationSync;

    /** Op codes the app sends to its remote service (-1 when not sent). */
    public static int op0 = -1;
    public static int op1 = -1;
    public static int op2 = -1;
    public static int op3 = -1;
    public static int op4 = -1;
    public static int op5 = -1;

    /** The op that stands for each permission. */
    public static final java.util.Map<String, Integer> PERMISSION_TO_OP = new java.util.HashMap<>();

    /** Fills the permission table from this platform's ops. */
    public static void init() {
        synchronized (PERMISSION_TO_OP) {
            PERMISSION_TO_OP.clear();
            for (int op = 0; op < AppOpsManager._NUM_OP; op++) {
                String permission = opToPermission(op);
                if (permission != null && !PERMISSION_TO_OP.containsKey(permission)) {
                    PERMISSION_TO_OP.put(permission, op);
                }
            }
        }
    }

    /** Builds the tables again after the app sent its op codes. */
    public static void refreshOps() {
        init();
    }

    /** Whether a permission stands behind the op. */
    public static boolean isPermissionOp(int op) {
        return isValidOp(op) && opToPermission(op) != null;
    }

    /** The op that switches this one when it is another op (fine location: coarse), else -1. */
    public static int getMirrorOp(int op) {
        if (!isValidOp(op)) {
            return -1;
        }
        int switchOp = opToSwitch(op);
        return switchOp != op ? switchOp : -1;
    }

    /** The switch of an op that has none (no op). */
    public static final int SWITCH_NONE = AppOpsManager.OP_NONE;

    /** The op names, by op code. */
    public static final String[] opNames = new String[AppOpsManager._NUM_OP];

    static {
        for (int op = 0; op < AppOpsManager._NUM_OP; op++) {
            opNames[op] = AppOpsManager.opToName(op);
        }
        // Every process that reads the permission table has it (the UI applying a template too),
        // not only the remote service that builds it again.
        init();
    }

    /** Whether the op's permission is a runtime (dangerous) permission of this system. */
    public static boolean isRuntimePermission(int op) {
        String permission = opToPermission(op);
        if (permission == null) {
            return false;
        }
        try {
            return AppContext.get().getPackageManager().getPermissionInfo(permission, 0).getProtection()
                    == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Throws for a value that is no app-op mode. */
    public static void checkMode(int mode) {
        if (mode < AppOpsManager.MODE_ALLOWED || mode > AppOpsManager.MODE_FOREGROUND) {
            throw new IllegalArgumentException("Invalid mode " + mode);
        }
    }

    // How the mode chooser names the modes: default resets the op, errored is the limited
    // (crash) choice, one-time is only for runtime permissions, "don't ask again" is shown but
    // never offered; deny is the special choice of the permission ops.
    public static final int MODE_RESET = AppOpsManager.MODE_DEFAULT;
    public static final int MODE_LIMITED = AppOpsManager.MODE_ERRORED;
    public static final int MODE_RUNTIME = MODE_ASK;
    public static final int MODE_HIDDEN = MODE_DENY_FIXED;
    public static final int MODE_SPECIAL = MODE_DENY;
    public static final int MODE_SPECIAL_DEFAULT = -5;

    /** One more op whose storage-like mode set has no limited choice. */
    public static final String EXTRA_PERMISSION = "MANAGE_MEDIA";

    /** The ops whose permissions decide whether an op is a runtime one. */
    public static final List<Integer> ignoredOps = PermissionOps.allOpCodes;

    /** Whether a permission stands behind the op (its modes follow the permission's state). */
    public static boolean isRestricted(int op) {
        return isPermissionOp(op);
    }

    /** The permission of an op, as requested permissions name it. */
    public static String toOpCode(int op) {
        return opToPermission(op);
    }

    /** The op's special mode group: the permission ops have one (deny), the others none. */
    public static int getGroup(int op) {
        return isPermissionOp(op) ? MODE_SPECIAL : -1;
    }

    // The privileged service, for the older work service (service/WorkerService).

    /** Asks for the privileged service's binder when this process does not hold it yet. */
    public static void prepare(android.content.Context context) {
        if (!OsSupport.isServiceReady()) {
            rikka.shizuku.ShizukuProvider.requestBinderForNonProviderProcess(context);
        }
    }

    public static boolean isWorkingMode(android.content.Context context) {
        return OsSupport.isServiceReady();
    }

    public static android.content.pm.PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        return ViewUtils.getPackageInfo(flags, userId, packageName);
    }

    /** One package's ops as the system service holds them (an empty list when it holds none). */
    @SuppressWarnings("unchecked")
    public static PackageOps getPackageOps(int uid, String packageName) throws android.os.RemoteException {
        List<PackageOps> list = AppOpsBinderHelper.convertPackageOps(
                AppOpsServiceHolder.APP_OPS.get().getOpsForPackage(uid, packageName, null));
        return list.isEmpty() ? new PackageOps(packageName, uid, new ArrayList<>()) : list.get(0);
    }

    /** Sets modes[i] for ops[i] of the package. */
    public static void setOpsMode(int uid, String packageName, int[] ops, int[] modes) throws android.os.RemoteException {
        for (int i = 0; i < ops.length; i++) {
            AppOpsServiceHolder.APP_OPS.get().setMode(ops[i], uid, packageName, modes[i]);
        }
    }
}
