/*
 * Settings screen for usage monitoring. It wires the enable switch, filter entry and
 * exclude-system switch to their listeners, saves filter changes to preferences, and checks
 * whether the device meets the requirements. When the requirements are not met it shows an HTML
 * note comparing the needed and actual Android version and working mode, and disables the other
 * preferences.
 */
package rikka.appops;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.core.text.HtmlCompat;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import java.util.ArrayList;

import rikka.appops.arch.preference.NotePreference;

public final class UsageMonitorPreferenceFragment extends BasePreferenceFragment implements PackageFilter.Listener {

    public static final int REQUEST_CODE_NONE = 0;
    /**
     * Holds the requirements note; it is shown only when the requirements are not met.
     */
    public NotePreference notePreference;

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);

        addPreferencesFromResource(R.xml.settings_usage_monitor);

        notePreference = findPreference("usage_monitor_note");

        Preference usageMonitorPref = findPreference("enable_usage_monitor");
        Preference filterPref = findPreference("usage_monitor_filter");
        TwoStatePreference excludeSystemPref = findPreference("usage_monitor_exclude_system");

        BinderPreferenceHandler excludeSystemListener = new BinderPreferenceHandler(1);
        // The enable switch's listener and the exclude-system switch share one listener instance.
        usageMonitorPref.setOnPreferenceChangeListener(new MonitorToggleListener(this, excludeSystemListener));
        filterPref.setOnPreferenceClickListener(new CallbackHolder(this));
        excludeSystemPref.setOnPreferenceChangeListener(excludeSystemListener);

        // Requirements are checked here and again in onResume, so a working-mode change made
        // elsewhere shows up on return.
        updateRequirementsState();
    }

    @Override
    public final void onFilterChanged(ArrayList list) {
        StringBuilder filters = new StringBuilder();
        for (UsageObserver item : (ArrayList<UsageObserver>) list) {
            filters.append(item.userId)
                    .append(':')
                    .append(item.packageName)
                    .append(',');
        }
        if (filters.length() > 0) {
            // Drops the trailing comma left after the last pair.
            filters.deleteCharAt(filters.length() - 1);
        }

        SharedPreferences preferences = Prefs.getPreferences();
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("usage_monitor_filter", filters.toString());
        edit.apply();
        Handlers.getMainHandler().post(new TaskRunnable2(7, list));
    }

    @Override
    public final void onResume() {
        super.onResume();
        setTitle(R.string.usage_monitor);
        updateRequirementsState();
    }

    /**
     * The uid stays -1 unless the working mode is 3 and the service is ready. Any exception while
     * checking also leaves it at -1.
     */
    public final void updateRequirementsState() {
        int workingMode = Prefs.getWorkingMode();
        int uid = -1;
        try {
            if (workingMode == 3 && OsSupport.isServiceReady()) {
                uid = OsSupport.uid;
            }
        } catch (Throwable ignored) {
        }

        boolean v28Required = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
        // root uid, or Android 12 and later
        boolean adbOrRootRequired = uid == 0 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;

        // Android 12 and later always pass, because API 31 also meets the API 28 check. Below
        // that, the service must run as uid 0 on API 28 or later.
        if (v28Required && adbOrRootRequired) {
            notePreference.setVisible(false);

            // The loop starts at index 1, so the first preference on the screen is left as it is.
            for (int p = 1; p < getPreferenceScreen().getPreferenceCount(); p++) {
                getPreferenceScreen().getPreference(p).setEnabled(true);
            }
        } else {
            notePreference.setTitle(getString(R.string.requirements));

            StringBuilder content = new StringBuilder();
            // Bold marks the requirement that is not met. Example: Android 10 over adb (uid 2000)
            // shows the versions plain, and both mode strings in bold.
            String requiredVer = Build.VERSION.SDK_INT >= 28 ? "9+" : "<b>9+</b>";
            String deviceVer;
            // Names for API 24 to 27 are fixed here. Any other level uses Build.VERSION.RELEASE.
            switch (Build.VERSION.SDK_INT) {
                case Build.VERSION_CODES.N:
                    deviceVer = "7.0";
                    break;
                case Build.VERSION_CODES.N_MR1:
                    deviceVer = "7.1";
                    break;
                case Build.VERSION_CODES.O:
                    deviceVer = "8.0";
                    break;
                case Build.VERSION_CODES.O_MR1:
                    deviceVer = "8.1";
                    break;
                default:
                    deviceVer = Build.VERSION.RELEASE;
                    break;
            }
            if (Build.VERSION.SDK_INT < 28) {
                deviceVer = StringUtils.concat("<b>", deviceVer, "</b>");
            }

            String requiredMode = getString(R.string.shizuku_mode_over_root);
            String deviceMode = "(unspecified)";
            // Stays "(unspecified)" when the working mode is not 3. With mode 3, uid 0 means root,
            // 2000 means adb, and any other value, -1 included, means not running.
            if (workingMode == 3) {
                switch (uid) {
                    case 0:
                        deviceMode = getString(R.string.shizuku_mode_over_root);
                        break;
                    case 2000:
                        deviceMode = getString(R.string.shizuku_mode_over_adb);
                        break;
                    default:
                        deviceMode = getString(R.string.shizuku_mode_shizuku_not_running);
                        break;
                }
            }
            if (!adbOrRootRequired) {
                requiredMode = StringUtils.concat("<b>", requiredMode, "</b>");
                deviceMode = StringUtils.concat("<b>", deviceMode, "</b>");
            }

            content.append(getString(R.string.requirement_android_version, requiredVer))
                    .append("<br>")
                    .append(getString(R.string.requirement_working_mode, requiredMode))
                    .append("<p>")
                    .append(getString(R.string.your_android_version, deviceVer))
                    .append("<br>")
                    .append(getString(R.string.your_working_mode, deviceMode));

            notePreference.setVisible(true);
            notePreference.setSummary(HtmlCompat.fromHtml(content.toString(), 512));

            // When the requirements are not met, every preference after the first is disabled.
            for (int p = 1; p < getPreferenceScreen().getPreferenceCount(); p++) {
                getPreferenceScreen().getPreference(p).setEnabled(false);
            }
        }
    }

}
