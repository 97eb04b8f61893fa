package rikka.appops;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Starts MonitorService (":monitor") with the monitors that the settings turn on, or stops it when
 * none is on. It runs each time the privileged service's binder arrives, and again when a monitor
 * setting changes ({@link #instance} is posted). In the ":monitor" process it does nothing: the
 * settings are the UI process's.
 */
public final class ActionHolder implements OsSupport.PermissionGate {

    public static final Runnable instance = () -> perform(null, false, null, null);

    public final boolean isMonitorProcess;

    public ActionHolder(boolean isMonitorProcess) {
        this.isMonitorProcess = isMonitorProcess;
    }

    @Override
    public void run() {
        if (!isMonitorProcess) {
            perform(null, false, null, null);
        }
    }

    /**
     * The filter's apps ("userId:package"); with the monitor's "leave out system apps" switch on
     * (its default), the system apps of every user too.
     */
    private static ExcludeParcelable filter(SharedPreferences preferences, String key, String excludeSystemKey) {
        String value = preferences.getString(key, null);
        ArrayList<String> entries = value == null || value.isEmpty()
                ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split(",")));
        if (preferences.getBoolean(excludeSystemKey, true)) {
            for (int userId : UserHelper.getUserIds()) {
                for (PackageInfo info : ViewUtils.getInstalledPackages(0, userId, true)) {
                    if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        entries.add(userId + ":" + info.packageName);
                    }
                }
            }
        }
        return new ExcludeParcelable(entries);
    }

    /**
     * @param context       the context to start from, the application's when null
     * @param updateContext whether the monitor rebuilds its texts (after a language change)
     * @param uid           the privileged service's uid; not read here, the monitor asks the service
     * @param mode          the working mode, the saved one when null
     */
    public static void perform(Context context, boolean updateContext, Integer uid, Integer mode) {
        if (context == null) {
            context = AppContext.get();
        }
        SharedPreferences preferences = Prefs.getPreferences();
        int features = 0;
        int options = 0;
        if (preferences.getBoolean("enable_clipboard_monitor", false)) {
            features |= 2;
        }
        if (preferences.getBoolean("enable_usage_monitor", false)) {
            features |= 8;
            options |= 64;
        }
        if (preferences.getBoolean("auto_recovery", false)) {
            features |= 16;
        }
        // What happens to a newly installed app (the new-app behavior page): a notification with
        // the choices, the default template, or the app's backup before the template.
        switch (preferences.getInt("new_app_behavior", 0)) {
            case 1:
                features |= 1;
                options |= 512;
                break;
            case 2:
                features |= 1;
                options |= 128;
                break;
            case 3:
                features |= 1;
                options |= 128 | 256;
                break;
        }
        options |= "48".equals(preferences.getString("clipboard_monitor_window_gravity", "80")) ? 1 : 2;
        switch (preferences.getString("clipboard_monitor_allow_timeout", "5")) {
            case "30":
                options |= 16;
                break;
            case "15":
                options |= 8;
                break;
            default:
                options |= 4;
                break;
        }
        if (Settings.canDrawOverlays(context)) {
            options |= 32;
        }
        Intent intent = new Intent().setClassName(context, "rikka.appops.monitor.MonitorService");
        if (features == 0) {
            context.stopService(intent);
            return;
        }
        intent.putExtra("rikka.appops.extra.IMPL", mode != null ? mode : Prefs.getWorkingMode())
                .putExtra("rikka.appops.extra.FEATURES", features)
                .putExtra("rikka.appops.extra.OPTIONS", options)
                .putExtra("rikka.appops.extra.UPDATE_CONTEXT", updateContext)
                .putExtra("rikka.appops.extra.CLIPBOARD_EXCLUDE", filter(preferences, "clipboard_monitor_filter", "clipboard_monitor_exclude_system"))
                .putExtra("rikka.appops.extra.USAGE_EXCLUDE", filter(preferences, "usage_monitor_filter", "usage_monitor_exclude_system"));
        ContextCompat.startForegroundService(context, intent);
    }
}
