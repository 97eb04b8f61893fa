package rikka.appops;

import android.app.AppOpsManager;

/**
 * The platform's op table: op codes, names and modes.
 */
public final class AppOpsUtils {

    public static final int MODE_IGNORED = AppOpsManager.MODE_IGNORED;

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

    /** The op as "NAME (code)", for logs. */
    public static String describeOp(int op) {
        return opToName(op) + " (" + op + ")";
    }

    public static boolean isValidOp(int op) {
        return op >= 0 && op < AppOpsManager._NUM_OP;
    }

    public static int opToSwitch(int op) {
        return AppOpsManager.opToSwitch(op);
    }
}
