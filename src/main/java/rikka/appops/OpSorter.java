package rikka.appops;

import java.util.List;

/**
 * The order op entries are listed in: by permission group (the group icons in the order the label
 * table lists them), then by group label and op.
 */
public final class OpSorter {

    public static final int[] opOrder = {
            R.drawable.permission_sensors_24,
            R.drawable.ic_permission_sensors_24dp,
            R.drawable.ic_permission_phone_24dp,
            R.drawable.ic_permission_sms_24dp,
            R.drawable.ic_permission_contacts_24dp,
            R.drawable.ic_permission_camera_24dp,
            R.drawable.ic_permission_location_24dp,
            R.drawable.ic_permission_calender_24dp,
            R.drawable.ic_permission_mic_24dp,
            R.drawable.ic_permission_storage_24dp,
            R.drawable.ic_permission_clipboard_24,
            R.drawable.ic_permission_device_identifiers_24,
            R.drawable.ic_permission_24dp};

    @SuppressWarnings("unchecked")
    public static void sort(List entries) {
        entries.sort(new OpEntryComparator());
    }
}
