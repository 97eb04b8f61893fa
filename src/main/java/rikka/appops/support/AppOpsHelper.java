/*
 * Builds static lookup tables that map each app-op code to a display label, a description, a group
 * label and a group icon, and uses them to shape a package's op list for display. init fills every
 * table once and skips later calls until clear resets the guard. Every lookup method reads these
 * tables, so init must run before any of them. processPackageOps adds the ops implied by requested
 * permissions and the always-shown ops, trims the storage ops, and then calls filterPackageOps and
 * sortPackageOps. sortPackageOps orders ops by the group labels that init stored.
 */
package rikka.appops.support;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rikka.appops.FeatureToggles;
import rikka.appops.R;
import rikka.appops.utils.ArrayUtils;
import rikka.appops.utils.PackageInfoUtils;

public class AppOpsHelper {
    /**
     * Tables keyed by op code and filled together by init; sOpToLabel also serves as the "already
     * initialised" flag.
     */
    private static SparseArray<String> sOpToLabel;
    private static SparseArray<String> sOpToDescription;
    private static SparseArray<String> sOpToGroupLabel;
    /**
     * Keyed by the icon constants at the end of the class rather than by op code.
     */
    private static SparseArray<String> sIconToGroupLabel;
    private static SparseIntArray sOpToIconRes;
    /**
     * Each list holds op codes in ascending order, because init visits op codes from 0 upward.
     */
    private static SparseArray<List<Integer>> sIconToOps;

    /**
     * Label of the catch-all group, also the default for opToGroupLabel and the marker that
     * sortPackageOps pushes to the end.
     */
    private static String sOther;
    /**
     * Stays non-null only when every location op switches on the same op; while it is non-null,
     * every op in the gps group gets this one shared label and an empty description.
     */
    private static String sLocationFallback;

    /**
     * Indexed directly by mode number, so index 3 is the text used for
     * AppOpsManagerStatic.MODE_DEFAULT; modes outside 0..4 get no entry.
     */
    private static final int[] MODE_STRING_RES = new int[] {
            R.string.mode_allowed,
            R.string.mode_errored,
            R.string.mode_denied_or_ignored,
            R.string.mode_default,
            R.string.mode_foreground
    };

    /**
     * Differs from MODE_STRING_RES only at index 1, which shows the same denied-or-ignored text as
     * index 2, so those two modes read alike.
     */
    private static final int[] MODE_STRING_RES_IGNORE_AS_DENY = new int[] {
            R.string.mode_allowed,
            R.string.mode_denied_or_ignored,
            R.string.mode_denied_or_ignored,
            R.string.mode_default,
            R.string.mode_foreground
    };

    /**
     * Nulling only the guard field is enough to make the next init rebuild all tables; the other
     * tables keep their old contents until then.
     */
    public static void clear() {
        sOpToLabel = null;
    }

    /**
     * Removes entries whose current mode equals the op's default mode, and also every entry whose
     * default is MODE_IGNORED, whatever its current mode.
     */
    public static void clearDefault(AppOpsManagerCompat.PackageOps appOps) {
        // Iterates over a copy so that removeOp can change the package's own list during the loop.
        List<AppOpsManagerCompat.OpEntry> opEntries = new ArrayList<>(appOps.getOps());
        for (AppOpsManagerCompat.OpEntry opEntry : opEntries) {
            int mode = opEntry.getMode();
            int defaultMode = AppOpsManagerCompat.opToDefaultMode(opEntry.getOp());
            if (defaultMode == mode || defaultMode == AppOpsManagerStatic.MODE_IGNORED) {
                appOps.removeOp(opEntry);
            }
        }
    }

    /**
     * Keeps only ops that are their own switch op and are below the op count; for example, if op 1
     * switches on op 0, op 1 is dropped and op 0 remains to represent both.
     */
    public static void filterPackageOps(AppOpsManagerCompat.PackageOps appOps) {
        List<AppOpsManagerCompat.OpEntry> opEntries = new ArrayList<>(appOps.getOps());
        for (AppOpsManagerCompat.OpEntry opEntry : opEntries) {
            int op = opEntry.getOp();
            if (op != AppOpsManagerCompat.opToSwitch(op) || op >= AppOpsManagerCompat.getOpCount()) {
                appOps.removeOp(op);
            }
        }
    }

    public static String iconToGroupLabel(int iconRes) {
        return sIconToGroupLabel.get(iconRes);
    }

    public static List<Integer> iconToOps(int iconRes) {
        return sIconToOps.get(iconRes);
    }

    @SuppressWarnings("WrongConstant")
    public static void init(Context context) {
        // The guard makes repeated calls cheap; after clear() the tables are rebuilt from scratch.
        if (sOpToLabel != null) {
            return;
        }

        sOther = context.getString(R.string.app_op_group_other);

        int opCount = AppOpsManagerCompat.getOpCount();
        sOpToLabel = new SparseArray<>(opCount);
        sOpToDescription = new SparseArray<>(opCount);
        sOpToGroupLabel = new SparseArray<>(opCount);
        sOpToIconRes = new SparseIntArray(opCount);
        sIconToOps = new SparseArray<>(9);
        // Group labels must exist before initOpToGroup runs, because it copies the label for each
        // op.
        sIconToGroupLabel = initIconToGroupLabel(context);

        // A shared location label is used only while all location ops switch on the same op
        sLocationFallback = context.getString(R.string.op_name_location);
        int firstLocationOpCode = -1;
        String opName;
        // The first location op seen in code order becomes the reference, and every location op,
        // the first included, must switch on it. If COARSE_LOCATION is op 0 and FINE_LOCATION is
        // op 1 with switch 0, the fallback survives; if GPS is op 2 and switches on itself, the
        // fallback becomes null and the loop stops early.
        for (int opCode = 0; opCode < opCount; opCode++) {
            opName = AppOpsManagerCompat.opToName(opCode);
            switch (opName) {
                case "COARSE_LOCATION":
                case "FINE_LOCATION":
                case "GPS":
                case "WIFI_SCAN":
                case "NEIGHBORING_CELLS":
                case "MONITOR_LOCATION":
                case "MONITOR_HIGH_POWER_LOCATION":
                    if (firstLocationOpCode == -1) {
                        firstLocationOpCode = opCode;
                    }
                    if (firstLocationOpCode != AppOpsManagerCompat.opToSwitch(opCode)) {
                        sLocationFallback = null;
                    }
                    break;
            }
            if (sLocationFallback == null) {
                break;
            }
        }

        // getIdentifier returns 0 when no string named op_name_<NAME> or op_desc_<NAME> exists, so
        // the label falls back to the raw op name and the description to an empty string.
        // initOpToGroup must run first, because initOpToLabel reads opToIconRes to spot gps-group
        // ops.
        for (int opCode = 0; opCode < opCount; opCode++) {
            opName = AppOpsManagerCompat.opToName(opCode);
            int labelId = context.getResources().getIdentifier("op_name_" + opName, "string", "rikka.appops");
            int descId = context.getResources().getIdentifier("op_desc_" + opName, "string", "rikka.appops");

            initOpToGroup(opCode, opName);
            initOpToLabel(context.getPackageManager(),
                    opCode,
                    labelId != 0 ? context.getString(labelId) : opName,
                    descId != 0 ? context.getString(descId) : "");
        }
    }

    /**
     * On API 23+ the labels come from the system permission groups, otherwise from the app's own
     * strings. If any group lookup throws, that entry and every later put, icon_other included,
     * are skipped, so the map can be partial.
     */
    private static SparseArray<String> initIconToGroupLabel(Context context) {
        SparseArray<String> array = new SparseArray<>();

        PackageManager pm = context.getPackageManager();

        try {
            if (Build.VERSION.SDK_INT >= 23) {
                array.put(icon_body_sensor, pm.getPermissionGroupInfo(Manifest.permission_group.SENSORS, PackageManager.GET_META_DATA).loadLabel(pm).toString());
                array.put(icon_phone, pm.getPermissionGroupInfo(Manifest.permission_group.PHONE, PackageManager.GET_META_DATA).loadLabel(pm).toString());
                array.put(icon_sms, pm.getPermissionGroupInfo(Manifest.permission_group.SMS, PackageManager.GET_META_DATA).loadLabel(pm).toString());
                array.put(icon_contacts, pm.getPermissionGroupInfo(Manifest.permission_group.CONTACTS, PackageManager.GET_META_DATA).loadLabel(pm).toString());
                array.put(icon_camera, pm.getPermissionGroupInfo(Manifest.permission_group.CAMERA, PackageManager.GET_META_DATA).loadLabel(pm).toString());
                array.put(icon_gps, pm.getPermissionGroupInfo(Manifest.permission_group.LOCATION, PackageManager.GET_META_DATA).loadLabel(pm).toString());
                array.put(icon_calendar, pm.getPermissionGroupInfo(Manifest.permission_group.CALENDAR, PackageManager.GET_META_DATA).loadLabel(pm).toString());
                array.put(icon_microphone, pm.getPermissionGroupInfo(Manifest.permission_group.MICROPHONE, PackageManager.GET_META_DATA).loadLabel(pm).toString());
                array.put(icon_storage, pm.getPermissionGroupInfo(Manifest.permission_group.STORAGE, PackageManager.GET_META_DATA).loadLabel(pm).toString());
            } else {
                array.put(icon_body_sensor, context.getString(R.string.app_op_group_sensor));
                array.put(icon_phone, context.getString(R.string.app_op_group_phone));
                array.put(icon_sms, context.getString(R.string.app_op_group_sms));
                array.put(icon_contacts, context.getString(R.string.app_op_group_contacts));
                array.put(icon_camera, context.getString(R.string.app_op_group_camera));
                array.put(icon_gps, context.getString(R.string.app_op_group_gps));
                array.put(icon_calendar, context.getString(R.string.app_op_group_calendar));
                array.put(icon_microphone, context.getString(R.string.app_op_group_microphone));
                array.put(icon_storage, context.getString(R.string.app_op_group_storage));
            }
            array.put(icon_other, sOther);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return array;
    }

    /**
     * Op names not listed here, including ones unknown on this platform, fall into icon_other;
     * each op is recorded under exactly one group.
     */
    private static void initOpToGroup(int opCode, String opName) {
        int icon;

        switch (opName) {
            case "BODY_SENSORS":
                icon = icon_body_sensor;
                break;
            case "CALL_PHONE":
            case "READ_PHONE_STATE":
            case "READ_PHONE_NUMBERS":
            case "PROCESS_OUTGOING_CALLS":
            case "ANSWER_PHONE_CALLS":
                icon = icon_phone;
                break;
            case "READ_CALL_LOG":
            case "WRITE_CALL_LOG":
                icon = icon_phone;
                break;
            case "RECEIVE_SMS":
            case "SEND_SMS":
            case "READ_SMS":
            case "RECEIVE_MMS":
            case "RECEIVE_WAP_PUSH":
            case "RECEIVE_EMERGECY_SMS":
            case "WRITE_SMS":
            case "READ_ICC_SMS":
            case "WRITE_ICC_SMS":
                icon = icon_sms;
                break;
            case "GET_ACCOUNTS":
            case "READ_CONTACTS":
            case "WRITE_CONTACTS":
                icon = icon_contacts;
                break;
            case "CAMERA":
                icon = icon_camera;
                break;
            case "FINE_LOCATION":
            case "COARSE_LOCATION":
            case "GPS":
            case "WIFI_SCAN":
            case "NEIGHBORING_CELLS":
            case "MONITOR_LOCATION":
            case "MONITOR_HIGH_POWER_LOCATION":
                icon = icon_gps;
                break;
            case "READ_CALENDAR":
            case "WRITE_CALENDAR":
                icon = icon_calendar;
                break;
            case "RECORD_AUDIO":
            case "MUTE_MICROPHONE":
                icon = icon_microphone;
                break;
            case "READ_EXTERNAL_STORAGE":
            case "WRITE_EXTERNAL_STORAGE":
                icon = icon_storage;
                break;

            default:
                icon = icon_other;
        }

        sOpToIconRes.put(opCode, icon);
        // Can store null when the group's label failed to load; sortPackageOps treats an empty or
        // null label like the other group.
        sOpToGroupLabel.put(opCode, sIconToGroupLabel.get(icon));

        List<Integer> opCodes = sIconToOps.get(icon);
        if (opCodes == null) {
            opCodes = new ArrayList<>();
            sIconToOps.put(icon, opCodes);
        }
        opCodes.add(opCode);
    }

    /**
     * Precedence for location ops under the shared fallback: the shared label and empty
     * description override everything. Otherwise a permission-backed op prefers the system
     * permission label and description, and falls back when the op has no permission, the
     * permission is unknown, the text is empty, or the label equals the permission name itself.
     */
    private static void initOpToLabel(PackageManager pm, int opCode, String fallbackLabel, String fallbackDescription) {
        if (sLocationFallback != null && AppOpsHelper.opToIconRes(opCode) == icon_gps) {
            fallbackLabel = sLocationFallback;
            fallbackDescription = "";
        }
        String permission = AppOpsManagerCompat.opToPermission(opCode);
        if (permission == null) {
            sOpToLabel.put(opCode, fallbackLabel);
            sOpToDescription.put(opCode, fallbackDescription);
            return;
        }
        try {
            PermissionInfo permissionInfo = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
            CharSequence label = permissionInfo.loadLabel(pm);
            CharSequence description = permissionInfo.loadDescription(pm);
            if (!TextUtils.isEmpty(label) && !label.equals(permission) && (sLocationFallback == null || AppOpsHelper.opToIconRes(opCode) != icon_gps)) {
                sOpToLabel.put(opCode, label.toString());
            } else {
                sOpToLabel.put(opCode, fallbackLabel);
            }
            if (!TextUtils.isEmpty(description) && (sLocationFallback == null || AppOpsHelper.opToIconRes(opCode) != icon_gps)) {
                sOpToDescription.put(opCode, description.toString());
            } else {
                sOpToDescription.put(opCode, fallbackDescription);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            sOpToLabel.put(opCode, fallbackLabel);
            sOpToDescription.put(opCode, fallbackDescription);
        }
    }

    /**
     * An op without an entry gets an empty description.
     */
    public static String opToDescription(int opCode) {
        return sOpToDescription.get(opCode, "");
    }

    public static String opToDescription(AppOpsManagerCompat.OpEntry opEntry) {
        return opToDescription(opEntry.getOp());
    }

    /**
     * An op without an entry falls into the other group.
     */
    public static String opToGroupLabel(int opCode) {
        return sOpToGroupLabel.get(opCode, sOther);
    }

    public static String opToGroupLabel(AppOpsManagerCompat.OpEntry opEntry) {
        return opToGroupLabel(opEntry.getOp());
    }

    public static int opToIconRes(int opCode) {
        return sOpToIconRes.get(opCode, icon_other);
    }

    public static int opToIconRes(AppOpsManagerCompat.OpEntry opEntry) {
        return opToIconRes(opEntry.getOp());
    }

    /**
     * An op with no entry gets a synthetic label, for example "Unknown 75" for op 75.
     */
    public static String opToLabel(int opCode) {
        return sOpToLabel.get(opCode, "Unknown " + opCode);
    }

    public static String opToLabel(AppOpsManagerCompat.OpEntry opEntry) {
        return opToLabel(opEntry.getOp());
    }

    /**
     * Either feature toggle selects the table that keeps modes 1 and 2 distinct. An out-of-range
     * mode such as -1 or 7 is passed to the mode_unknown format string instead of indexing the
     * array.
     */
    public static String opToMode(Context context, int mode) {
        int[] res;
        if (FeatureToggles.isEnabled("not_display_ignore_as_deny") || FeatureToggles.isEnabled("show_all_mode")) {
            res = MODE_STRING_RES;
        } else {
            res = MODE_STRING_RES_IGNORE_AS_DENY;
        }

        if (mode < 0 || mode >= res.length) {
            return context.getString(R.string.mode_unknown, mode);
        } else {
            return context.getString(res[mode]);
        }
    }

    /**
     * Always starts from the default-mode text and ignores the toggles. For WRITE_SETTINGS and
     * SYSTEM_ALERT_WINDOW it appends allowed when the target SDK is below 23 and denied otherwise,
     * which needs a non-null appInfo. GET_USAGE_STATS always gets denied.
     */
    public static String opToMode(Context context, int op, AppInfo appInfo) {
        StringBuilder result = new StringBuilder();
        result.append(context.getString(MODE_STRING_RES[AppOpsManagerStatic.MODE_DEFAULT]));

        switch (AppOpsManagerCompat.opToName(op)) {
            case "WRITE_SETTINGS":
            case "SYSTEM_ALERT_WINDOW":
                result.append(" (").append(context.getString(appInfo.getTargetSdkVersion() < 23 ?
                        R.string.mode_allowed : R.string.mode_denied_or_ignored)).append(")");
                break;
            case "GET_USAGE_STATS":
                result.append(" (").append(context.getString(R.string.mode_denied_or_ignored)).append(")");
                break;
        }

        return result.toString();
    }

    /**
     * The base text honours the toggles, and the effective-mode suffix is added only when the
     * entry is in default mode and appInfo is present.
     */
    public static String opToMode(Context context, AppOpsManagerCompat.OpEntry opEntry, AppInfo appInfo) {
        StringBuilder result = new StringBuilder();
        result.append(opToMode(context, opEntry.getMode()));

        if (opEntry.getMode() == AppOpsManagerStatic.MODE_DEFAULT && appInfo != null) {
            if (AppOpsManagerCompat.opToName(opEntry.getOp()).equals("WRITE_SETTINGS")
                    || AppOpsManagerCompat.opToName(opEntry.getOp()).equals("SYSTEM_ALERT_WINDOW")) {
                result.append(" (").append(context.getString(appInfo.getTargetSdkVersion() < 23 ?
                        R.string.mode_allowed : R.string.mode_denied_or_ignored)).append(")");
            } else if (AppOpsManagerCompat.opToName(opEntry.getOp()).equals("GET_USAGE_STATS")) {
                result.append(" (").append(context.getString(R.string.mode_denied_or_ignored)).append(")");
            }
        }

        return result.toString();
    }

    /**
     * Both overloads compute the two storage flags from their own source type and delegate to the
     * array-based version.
     */
    public static void processPackageOps(AppOpsManagerCompat.PackageOps appOps, PackageInfo packageInfo) {
        boolean containsReadStorage = PackageInfoUtils.containsPermission(packageInfo, "android.permission.READ_EXTERNAL_STORAGE");
        boolean containsWriteStorage = PackageInfoUtils.containsPermission(packageInfo, "android.permission.WRITE_EXTERNAL_STORAGE");
        processPackageOps(appOps, packageInfo.requestedPermissions, containsReadStorage, containsWriteStorage);
    }

    public static void processPackageOps(AppOpsManagerCompat.PackageOps appOps, AppInfo packageInfo) {
        boolean containsReadStorage = packageInfo.containPermission("android.permission.READ_EXTERNAL_STORAGE");
        boolean containsWriteStorage = packageInfo.containPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        processPackageOps(appOps, packageInfo.getRequestedPermissions(), containsReadStorage, containsWriteStorage);
    }

    /**
     * Steps run in a fixed order: add ops for requested permissions, add RUN_IN_BACKGROUND on API
     * 24+, trim the storage ops, add the always-shown ops, then filter and sort. Filtering comes
     * after every addition, so any added op that is not its own switch op is still removed.
     */
    @SuppressWarnings("ConstantConditions")
    public static void processPackageOps(AppOpsManagerCompat.PackageOps appOps, String[] requestedPermissions,
            boolean containsReadStorage, boolean containsWriteStorage) {

        if (appOps == null) {
            return;
        }

        if (requestedPermissions != null) {
            for (String permission : requestedPermissions) {
                appOps.addOpAndMarkIfNotExist(AppOpsManagerCompat.permissionToOpCode(permission));
            }
        }

        if (Build.VERSION.SDK_INT >= 24) {
            appOps.addOpAndMarkIfNotExist(AppOpsManagerCompat.strOpToOp("RUN_IN_BACKGROUND"));
        }

        // With neither storage permission, both storage ops are removed; with only read, just the
        // write op is removed; with write, both are kept.
        if (!containsReadStorage && !containsWriteStorage) {
            appOps.removeOp(AppOpsManagerCompat.strOpToOp("READ_EXTERNAL_STORAGE"));
            appOps.removeOp(AppOpsManagerCompat.strOpToOp("WRITE_EXTERNAL_STORAGE"));
        } else if (!containsWriteStorage) {
            appOps.removeOp(AppOpsManagerCompat.strOpToOp("WRITE_EXTERNAL_STORAGE"));
        }

        // An always-shown op is added when it has no backing permission, or when the app requests
        // that permission.
        for (AppOpsManagerCompat.OpEntry opEntry : AlwaysShownOpHelper.get().getOps()) {
            String permission = AppOpsManagerCompat.opToPermission(opEntry.getOp());
            if (permission == null || ArrayUtils.contains(requestedPermissions, permission)) {
                appOps.addOpAndMarkIfNotExist(opEntry.getOp());
            }
        }

        filterPackageOps(appOps);
        sortPackageOps(appOps);
    }

    /**
     * The sort key is the group label followed by the op code in decimal, compared as strings.
     * Camera op 26 gives "Camera26" and op 3 gives "Camera3", so 26 sorts before 3 because codes
     * compare by text, not by numeric value.
     */
    public static void sortPackageOps(AppOpsManagerCompat.PackageOps appOps) {
        Collections.sort(appOps.getOps(), (lhs, rhs) -> {
            String lhsSortKey = opToGroupLabel(lhs);
            String rhsSortKey = opToGroupLabel(rhs);

            // Ops without a group or in the "other" group sort last
            if (TextUtils.isEmpty(lhsSortKey) || lhsSortKey.equals(sOther)) {
                lhsSortKey = "\uFFFF";
            }
            if (TextUtils.isEmpty(rhsSortKey) || rhsSortKey.equals(sOther)) {
                rhsSortKey = "\uFFFF";
            }

            lhsSortKey += lhs.getOp();
            rhsSortKey += rhs.getOp();
            return lhsSortKey.compareTo(rhsSortKey);
        });
    }

    /**
     * Ten constants identifying the display groups; they key sIconToGroupLabel and sIconToOps and
     * are the values opToIconRes returns.
     */
    private final static int icon_other = 2131230787;

    private final static int icon_body_sensor = 2131230794;

    private final static int icon_phone = 2131230793;

    private final static int icon_sms = 2131230795;

    private final static int icon_contacts = 2131230790;

    private final static int icon_camera = 2131230789;

    private final static int icon_gps = 2131230791;

    private final static int icon_calendar = 2131230788;

    private final static int icon_microphone = 2131230792;

    private final static int icon_storage = 2131230796;
}
