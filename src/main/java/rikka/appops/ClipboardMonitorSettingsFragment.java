/*
 * Builds the clipboard monitor settings screen and keeps its preferences enabled only while the
 * device meets the feature's requirements. onCreatePreferences wires the listeners and then, like
 * onResume, calls checkRequirementsMet. That check either hides the note and enables the screen,
 * or fills the note with an HTML requirements summary and disables everything after the first
 * preference. Only when the check passes does updateOverlayState run, which also disables entries
 * from the third on until overlay permission is granted. Package filter changes arrive through
 * onFilterChanged and are saved as a single string preference.
 */
package rikka.appops;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.text.HtmlCompat;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import java.util.ArrayList;

import rikka.appops.arch.preference.NotePreference;
import rikka.preference.SimpleMenuPreference;

public final class ClipboardMonitorSettingsFragment extends BasePreferenceFragment implements PackageFilter.Listener {
    public static final int INITIAL_STATE;
    public Preference overlayPermissionPref;
    public NotePreference notePreference;

    static {
        INITIAL_STATE = 0;
    }

    @Override
    public final void onCreatePreferences(Bundle bundle, String s) {
        super.onCreatePreferences(bundle, s);
        addPreferencesFromResource(R.xml.settings_clipboard_monitor);
        overlayPermissionPref = findPreference("clipboard_monitor_settings_permission");
        overlayPermissionPref.setTitle(getString(R.string.clipboard_monitor_settings_permission,
                getString(R.string.op_name_SYSTEM_ALERT_WINDOW)));
        overlayPermissionPref.setSummary(getString(R.string.clipboard_monitor_settings_permission_summary));
        // This preference's clicks open the overlay permission screen (PrefActionHandler).
        overlayPermissionPref.setOnPreferenceClickListener(new PrefActionHandler(2, this));
        notePreference = (NotePreference) findPreference("clipboard_monitor_note");
        // One shared listener handles gravity, exclude-system and timeout changes; the enable
        // toggle gets its own listener, which is also given this one.
        BinderPreferenceHandler settingListener = new BinderPreferenceHandler(1);
        MonitorToggleListener toggleListener = new MonitorToggleListener(this, settingListener);
        Preference enablePreference = findPreference("enable_clipboard_monitor");
        enablePreference.setOnPreferenceChangeListener(toggleListener);
        Preference gravityPreference = findPreference("clipboard_monitor_window_gravity");
        gravityPreference.setOnPreferenceChangeListener(settingListener);
        Preference filterPreference = findPreference("clipboard_monitor_filter");
        filterPreference.setOnPreferenceClickListener(new ActionHandler(2, this));
        TwoStatePreference excludeSystemPreference = (TwoStatePreference) findPreference("clipboard_monitor_exclude_system");
        excludeSystemPreference.setOnPreferenceChangeListener(settingListener);
        SimpleMenuPreference timeoutPreference = (SimpleMenuPreference) findPreference("clipboard_monitor_allow_timeout");
        // Rewrites each timeout label through a seconds format string; only the displayed entries
        // change, and the stored entry values are untouched.
        CharSequence[] entries = timeoutPreference.getEntries();
        ArrayList<String> labels = new ArrayList<>(entries.length);
        for (int i = 0; i < entries.length; i++) {
            labels.add(getString(R.string.clipboard_monitor_settings_allow_timeout_second, entries[i]));
        }
        timeoutPreference.setEntries(labels.toArray(new String[0]));
        timeoutPreference.setOnPreferenceChangeListener(settingListener);
        // Overlay state is applied only after the requirement check passes, so it never re-enables
        // preferences the check has just disabled.
        if (checkRequirementsMet()) {
            updateOverlayState();
        }
    }

    public final void updateOverlayState() {
        // The permission preference is shown only while overlay drawing is not allowed; positions
        // 0 and 1 are skipped, and every later preference follows the grant.
        boolean overlayGranted = Settings.canDrawOverlays(requireContext());
        overlayPermissionPref.setVisible(!overlayGranted);
        int count = getPreferenceScreen().getPreferenceCount();
        for (int i = 2; i < count; i++) {
            getPreferenceScreen().getPreference(i).setEnabled(overlayGranted);
        }
    }

    public final boolean checkRequirementsMet() {
        // The Shizuku uid stays -1 unless the working mode is 3 and the service reports ready; any
        // exception while asking also yields -1.
        int workingMode = Prefs.getWorkingMode();
        int uid;
        // working mode 3 runs through Shizuku; its uid tells root (0) from adb (2000)
        if (workingMode == 3) {
            try {
                if (OsSupport.isServiceReady()) {
                    uid = OsSupport.uid;
                } else {
                    uid = -1;
                }
            } catch (Throwable e) {
                uid = -1;
            }
        } else {
            uid = -1;
        }
        int sdk = Build.VERSION.SDK_INT;
        boolean androidVersionMet = sdk >= 29;
        // Root passes on any version; otherwise SDK 31 is needed. Example: SDK 30 over adb (uid
        // 2000) gives androidVersionMet true but workingModeMet false, so the note is shown.
        boolean workingModeMet = uid == 0 || sdk >= 31;
        if (androidVersionMet && workingModeMet) {
            notePreference.setVisible(false);
            int count = getPreferenceScreen().getPreferenceCount();
            // Index 0 is left untouched here; updateOverlayState may later disable indices from 2
            // on again.
            for (int i = 1; i < count; i++) {
                getPreferenceScreen().getPreference(i).setEnabled(true);
            }
            return true;
        }
        notePreference.setTitle(getString(R.string.requirements));
        StringBuilder builder = new StringBuilder();
        String requiredWorkingMode = getString(R.string.shizuku_mode_over_root);
        String androidVersion;
        // Only SDK 24 to 28 are mapped to a fixed version name; any other level uses the release
        // string reported by the system.
        switch (sdk) {
            case 24:
                androidVersion = "7.0";
                break;
            case 25:
                androidVersion = "7.1";
                break;
            case 26:
                androidVersion = "8.0";
                break;
            case 27:
                androidVersion = "8.1";
                break;
            case 28:
                androidVersion = "9";
                break;
            default:
                androidVersion = Build.VERSION.RELEASE;
                break;
        }
        String currentWorkingMode;
        // uid 0 and 2000 get their named modes; -1 or any other uid is reported as Shizuku not
        // running, and other working modes show a placeholder.
        if (workingMode == 3) {
            if (uid != 0) {
                if (uid != 2000) {
                    currentWorkingMode = getString(R.string.shizuku_mode_shizuku_not_running);
                } else {
                    currentWorkingMode = getString(R.string.shizuku_mode_over_adb);
                }
            } else {
                currentWorkingMode = getString(R.string.shizuku_mode_over_root);
            }
        } else {
            currentWorkingMode = "(unspecified)";
        }
        // unmet requirements are shown in bold
        String requiredAndroidVersion;
        if (!androidVersionMet) {
            androidVersion = StringUtils.concat("<b>", androidVersion, "</b>");
            requiredAndroidVersion = "<b>10+</b>";
        } else {
            requiredAndroidVersion = "10+";
        }
        if (!workingModeMet) {
            requiredWorkingMode = StringUtils.concat("<b>", requiredWorkingMode, "</b>");
            currentWorkingMode = StringUtils.concat("<b>", currentWorkingMode, "</b>");
        }
        // The summary is assembled as HTML: two required lines, a paragraph break, then the
        // device's actual version and mode.
        builder.append(getString(R.string.requirement_android_version, requiredAndroidVersion))
                .append("<br>").append(getString(R.string.requirement_working_mode, requiredWorkingMode)).append("<p>")
                .append(getString(R.string.your_android_version, androidVersion)).append("<br>")
                .append(getString(R.string.your_working_mode, currentWorkingMode));
        notePreference.setVisible(true);
        notePreference.setSummary(HtmlCompat.fromHtml(builder.toString(), 512));
        int count = getPreferenceScreen().getPreferenceCount();
        // On failure every preference after the first is disabled, and returning false tells
        // callers to skip updateOverlayState.
        for (int i = 1; i < count; i++) {
            getPreferenceScreen().getPreference(i).setEnabled(false);
        }
        return false;
    }

    @Override
    public final void onFilterChanged(ArrayList list) {
        // Serialises the filter as comma-separated userId:packageName pairs; for example, user 0
        // with com.a and user 10 with com.b gives 0:com.a,10:com.b.
        StringBuilder filterBuilder = new StringBuilder();
        // The unchecked cast means every list element must be a UsageObserver, or iteration throws
        // ClassCastException.
        for (UsageObserver descriptor : (ArrayList<UsageObserver>) list) {
            filterBuilder.append(descriptor.userId);
            filterBuilder.append(':');
            filterBuilder.append(descriptor.packageName);
            filterBuilder.append(',');
        }
        // Drops the trailing comma; an empty list leaves the string empty.
        if (filterBuilder.length() > 0) {
            filterBuilder.deleteCharAt(filterBuilder.length() - 1);
        }
        SharedPreferences.Editor editor = Prefs.getPreferences().edit();
        editor.putString("clipboard_monitor_filter", filterBuilder.toString());
        // apply writes to disk asynchronously, so the posted task may run before the value is
        // persisted.
        editor.apply();
        // The list itself is then handed to the main thread through TaskRunnable2.
        Handlers.getMainHandler().post(new TaskRunnable2(7, list));
    }

    @Override
    public final void onResume() {
        super.onResume();
        setTitle(R.string.clipboard_monitor);
        // Re-checked on each resume, so returning from system settings refreshes both the
        // requirements note and the overlay state.
        if (checkRequirementsMet()) {
            updateOverlayState();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored; this path refreshes overlay state without
        // re-running the requirement check.
        if (requestCode == 10000) {
            updateOverlayState();
        }
    }
}
