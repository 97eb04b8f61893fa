/*
 * Groups app-op string names into nine categories and turns each category into an OpRule. The
 * static block fills the category arrays and ALL_PERMISSIONS in the same order as the ids 0 to 8
 * used in groups. Static initialization finishes before any instance exists, so the groups
 * initializer always sees filled arrays. createGroup resolves each name to a numeric op, looks up
 * the icon and label through OpIconMap, and passes the result to OpRule.Builder.create.
 */
package rikka.appops;

import android.app.AppOpsManager;

import java.util.ArrayList;

public final class AppOpsPermissions {
    public static final String[] CALENDAR_PERMISSIONS;
    public static final String[] CALL_LOG_PERMISSIONS;
    public static final String[] CAMERA_PERMISSIONS;
    public static final String[] CLIPBOARD_PERMISSIONS;
    public static final String[] CONTACTS_PERMISSIONS;
    public static final String[] DEVICE_ID_PERMISSIONS;
    public static final String[] LOCATION_PERMISSIONS;
    public static final String[] MICROPHONE_PERMISSIONS;
    public static final String[] SMS_PERMISSIONS;
    public static final String[][] ALL_PERMISSIONS;
    public final  OpRule[] groups = new OpRule[]{
        createGroup(0, LOCATION_PERMISSIONS),
                    createGroup(1, CAMERA_PERMISSIONS),
                    createGroup(2, MICROPHONE_PERMISSIONS),
                    createGroup(3, CONTACTS_PERMISSIONS),
                    createGroup(4, CALL_LOG_PERMISSIONS),
                    createGroup(5, CALENDAR_PERMISSIONS),
                    createGroup(6, SMS_PERMISSIONS),
                    createGroup(7, CLIPBOARD_PERMISSIONS),
                    createGroup(8, DEVICE_ID_PERMISSIONS)
};

    static {
        LOCATION_PERMISSIONS = new String[]{"android:fine_location", "android:coarse_location", "android:wifi_scan", "android:gps", "android:neighboring_cells", "android:monitor_location", "android:monitor_location_high_power"};
        CAMERA_PERMISSIONS = new String[]{"android:camera", "android:phone_call_camera"};
        MICROPHONE_PERMISSIONS = new String[]{"android:record_audio", "android:phone_call_microphone"};
        CONTACTS_PERMISSIONS = new String[]{"android:read_contacts", "android:write_contacts"};
        CALL_LOG_PERMISSIONS = new String[]{"android:read_call_log", "android:write_call_log"};
        CALENDAR_PERMISSIONS = new String[]{"android:read_calendar", "android:write_calendar"};
        SMS_PERMISSIONS = new String[]{"android:read_sms", "android:receive_sms", "android:receive_mms", "android:receive_wap_push", "android:send_sms"};
        CLIPBOARD_PERMISSIONS = new String[]{"android:read_clipboard", "android:write_clipboard"};
        DEVICE_ID_PERMISSIONS = new String[]{"android:read_device_identifiers"};
        ALL_PERMISSIONS = new String[][]{LOCATION_PERMISSIONS, CAMERA_PERMISSIONS, MICROPHONE_PERMISSIONS, CONTACTS_PERMISSIONS, CALL_LOG_PERMISSIONS, CALENDAR_PERMISSIONS, SMS_PERMISSIONS, CLIPBOARD_PERMISSIONS, DEVICE_ID_PERMISSIONS};
    }

    public static OpRule createGroup(int id, String[] opStrings) {
        ArrayList<Integer> ops = new ArrayList<>();
        int iconRes = R.drawable.ic_permission_24dp;
        String groupLabel = null;

        // Names that the platform lookup rejects, by throwing or by returning -1, are skipped. A
        // group can therefore end up with fewer ops than names, or with none.
        for (String opStr : opStrings) {
            int op = -1;
            try {
                op = AppOpsManager.strOpToOp(opStr);
            } catch (Throwable t) {
            }

            if (op == -1) continue;

            ops.add(op);
            // iconRes is overwritten for every resolved op, so the group ends with the icon of the
            // last resolved name, even when that icon is the default one.
            iconRes = OpIconMap.getOpIcon(op);

            // The label changes only for a non-default icon, so it comes from the last op that has
            // its own icon.
            if (iconRes != R.drawable.ic_permission_24dp) {
                groupLabel = OpIconMap.getGroupLabel(iconRes);
            }
        }

        OpRule rule = OpRule.Builder.create(
                id,
                (groupLabel != null) ? groupLabel : !ops.isEmpty() ? OpIconMap.getOpName(ops.get(0)) : "unknown",
                iconRes,
                ops
        );

        return rule;
    }
}
