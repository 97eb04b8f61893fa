package rikka.appops;

import android.app.AppOpsManager;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform's op table as the label and group tables read it: every op code with its name, the
 * mode names by mode value, the pseudo op that stands for the sensors switch and the three
 * run-in-background restrictions.
 */
public final class PermissionOps {
    /** The op a group with no known op falls back to. */
    public static final int DEFAULT_ID = AppOpsManager.OP_NONE;
    /** Name of the sensors pseudo op (not a platform op). */
    public static final String SPECIAL_SENSORS_KEY = "SENSORS";

    public static final int BG_MODE_NONE = AppOpsManager.MODE_ALLOWED;
    public static final int BG_MODE_BASIC = AppOpsManager.MODE_IGNORED;
    public static final int BG_MODE_STRICT = AppOpsManager.MODE_ERRORED;

    /** Every op code of this platform, in order. */
    public static final List<Integer> allOpCodes = new ArrayList<>();
    /** Mode names (AppOpsUtils.MODE_NAMES, the app's own modes too) by mode value. */
    public static final SparseArray<String> opNames = new SparseArray<>();

    static {
        for (int op = 0; op < AppOpsManager._NUM_OP; op++) {
            allOpCodes.add(op);
        }
        for (String name : AppOpsUtils.MODE_NAMES) {
            opNames.put(AppOpsUtils.nameToMode(name), name);
        }
    }

    /** The op's name without the "android:" prefix, e.g. "CAMERA". */
    public static String opNameOf(int op) {
        return AppOpsManager.opToName(op);
    }

    /** The op code of such a name; OP_NONE when this platform has no such op. */
    public static int getOpCode(String name) {
        for (int op : allOpCodes) {
            if (opNameOf(op).equals(name)) {
                return op;
            }
        }
        return AppOpsManager.OP_NONE;
    }
}
