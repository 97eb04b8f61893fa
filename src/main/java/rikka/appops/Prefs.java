package rikka.appops;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The app's settings. The Application sets {@link #store}: the "settings" file in the UI process,
 * a {@link PreferenceStore} reading it through the provider in the ":monitor" process.
 */
public final class Prefs {

    public static SharedPreferences store;

    private static final List<String> MONITOR_KEYS = Arrays.asList("enable_clipboard_monitor",
            "enable_usage_monitor", "auto_recovery", "clipboard_monitor_window_gravity",
            "clipboard_monitor_allow_timeout", "clipboard_monitor_filter", "usage_monitor_filter",
            "new_app_behavior");

    /**
     * In the UI process: a new working mode ("impl") takes its app-op service at once, as
     * MonitorService does in the ":monitor" process; a change of a setting that the monitor service
     * reads sets the service up again (once for a burst of changes).
     */
    public static final SharedPreferences.OnSharedPreferenceChangeListener listener = (preferences, key) -> {
        if ("impl".equals(key) && (ViewUtils.appOpsService == null || ViewUtils.appOpsService.getWorkingMode() != getWorkingMode())) {
            ViewUtils.appOpsService = getWorkingMode() == 3 ? new AppOpsServiceImpl() : new NoOpAppOpsService();
        }
        if (MONITOR_KEYS.contains(key)) {
            AppGlobals.mainHandler.removeCallbacks(ActionHolder.instance);
            AppGlobals.mainHandler.post(ActionHolder.instance);
        }
    };

    /** The uid of the privileged service (0 root, 2000 adb), -1 when there is none. */
    public static int getUid() {
        return OsSupport.uid;
    }

    public static void setUid(int uid) {
        OsSupport.uid = uid;
    }

    public static boolean isAutoRecoveryDisabled() {
        return !store.getBoolean("auto_recovery", false);
    }

    public static SharedPreferences getPreferences() {
        return store;
    }

    /** The working mode saved under "impl" (3 is the privileged service); -1 when none is set. */
    public static int getWorkingMode() {
        String impl = store.getString("impl", null);
        return impl == null ? -1 : Integer.parseInt(impl);
    }

    /** The language chosen in the settings ("SYSTEM" or unset: the system's). */
    public static Locale getLocale() {
        String language = store.getString("language", null);
        return TextUtils.isEmpty(language) || "SYSTEM".equals(language) ? Locale.getDefault() : Locale.forLanguageTag(language);
    }

    /** The user whose apps the lists show ("editing_userId"); this process's user when none is chosen. */
    public static int getEditingUserId() {
        return store.getInt("editing_userId", android.os.UserHandle.myUserId());
    }

    /** Whether the lists show system apps ("show_system_app"). */
    public static boolean showSystemApp() {
        return store.getBoolean("show_system_app", false);
    }

    /** Whether the lists show framework apps too ("show_framework_app"; only while system apps show). */
    public static boolean showFrameworkApp() {
        return store.getBoolean("show_framework_app", false);
    }

    /** The app list's order ("list_sort"): 0 name, 1 install time, 2 update time. */
    public static void setListSort(int sort) {
        store.edit().putInt("list_sort", sort).apply();
    }

    /** Saves the working mode ("impl"); -1 clears the choice, so the chooser shows again. */
    public static void setWorkingMode(int mode) {
        store.edit().putString("impl", String.valueOf(mode)).apply();
    }

    /** New-app behavior ("new_app_behavior") 2 or 3: a new app gets the default template. */
    public static boolean isAutoApply() {
        int behavior = store.getInt("new_app_behavior", 0);
        return behavior == 2 || behavior == 3;
    }

    /** New-app behavior 3: a notification tells of the template given to a new app. */
    public static boolean isShowNotification() {
        return store.getInt("new_app_behavior", 0) == 3;
    }

    /** New-app behavior 1: an ongoing notification offers the choices for a new app. */
    public static boolean isOngoingNotification() {
        return store.getInt("new_app_behavior", 0) == 1;
    }

    /** Whether auto recovery leaves the apps whose ops can't be set. */
    public static boolean isIgnoreUnavailable() {
        return store.getBoolean("auto_recovery_ignore_unavailable", false);
    }
}
