/*
 * Opens a filter dialog on a preference click. It reads the "usage_monitor_filter" preference as
 * comma-separated "userId:packageName" pairs, turns each pair into a UsageObserver, and shows a
 * FilterDialogFragment with them on the wrapped fragment's child fragment manager. The wrapped
 * object must be a UsageMonitorPreferenceFragment, or the cast throws.
 */
package rikka.appops;

import androidx.preference.Preference;

import java.util.ArrayList;
import java.util.List;

public final class CallbackHolder implements ThemedMarker, Preference.OnPreferenceClickListener {
    public final Object wrapped;

    public CallbackHolder(Object wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        UsageMonitorPreferenceFragment fragment = (UsageMonitorPreferenceFragment) wrapped;
        int i = UsageMonitorPreferenceFragment.REQUEST_CODE_NONE;
        ArrayList filters = new ArrayList();
        try {
            String filterStrs = Prefs.getPreferences().getString("usage_monitor_filter", null);
            if (filterStrs == null) {
                filterStrs = "";
            }
            // Example: "0:com.a,10:com.b" yields observers (0, com.a) and (10, com.b); a piece
            // without exactly two parts is skipped.
            for (String s : (List<String>) StringUtils.split(filterStrs, new char[]{','})) {
                List<String> spStr = StringUtils.split(s, new char[]{':'});
                if (spStr.size() == 2) {
                    String packageName = spStr.get(1);
                    int userId = Integer.parseInt(spStr.get(0));
                    filters.add(new UsageObserver(userId, packageName));
                }
            }
        } catch (Exception ignored) {
        }
        FilterDialogFragment dialog = new FilterDialogFragment(filters);
        dialog.show(fragment.getChildFragmentManager(), "ClipboardMonitorFilterDialogFragment");
        // Returning true marks the click as handled.
        return true;
    }
}
