/*
 * Keeps a foreground service alive that registers a LauncherApps callback for this process's user
 * while at least one monitor setting is on. Below O it also needs mode 3 and more than one user
 * profile. updateServiceState decides, through shouldRunService, whether to start or stop the
 * service. onCreate registers the callback, creates the channel, goes foreground on O and later,
 * and starts listening to preferences. A "language" change rebuilds a localized context and
 * reposts the same notification with new strings. onDestroy undoes the listener and callback
 * registration.
 */
package rikka.appops.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LauncherApps;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.Locale;

import rikka.appops.AppSettings;
import rikka.appops.BuildUtils;
import rikka.appops.R;

public class LauncherAppsCallbackService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * On O and later this is true whatever the profiles are. Below O, mode 3 and a profile count
     * above one are both needed: a device with a work profile has 2 profiles and passes, while a
     * single profile or a null UserManager gives false.
     */
    private static boolean isMultiProfileActive(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return true;
        }

        UserManager userManager = context.getSystemService(UserManager.class);

        if (!isModeThree() || (userManager == null || userManager.getUserProfiles().size() <= 1)) {
            return false;
        }

        return true;
    }

    private Notification buildForegroundNotification() {
        // Tapping the notification opens the system settings page for this app's "new_app_monitor"
        // channel.
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
                .putExtra(Settings.EXTRA_CHANNEL_ID, "new_app_monitor");

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 12345, intent, 0);

        // Notification.Builder(Context, String) exists only on O and later, and both callers reach
        // this only inside O checks. Text comes from getLocalizedContext so it follows the chosen
        // language.
        return new Notification
                .Builder(this, "new_app_monitor")
                .setContentTitle(getLocalizedContext().getString(R.string.notification_app_monitor_title))
                .setContentText(getLocalizedContext().getString(R.string.notification_app_monitor_text, getLocalizedContext().getString(R.string.notification_channel_new_app_monitor)))
                .setStyle(new Notification.BigTextStyle().bigText(getLocalizedContext().getString(R.string.notification_app_monitor_text, getLocalizedContext().getString(R.string.notification_channel_new_app_monitor))))
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setContentIntent(pendingIntent)
                .build();
    }

    /**
     * Returns whether the service is meant to run, stopping it when shouldRunService says no.
     */
    public static boolean updateServiceState(Context context) {
        if (!shouldRunService(context)) {
            Log.d("LauncherAppsCallback", "stop service");
            context.stopService(new Intent(context, LauncherAppsCallbackService.class));
            return false;
        }

        Log.d("LauncherAppsCallback", "start service");
        // An IllegalStateException from starting the service is only logged, and true is still
        // returned.
        try {
            ContextCompat.startForegroundService(context, new Intent(context, LauncherAppsCallbackService.class));
        } catch (IllegalStateException e) {
            Log.d("LauncherAppsCallback", e.getMessage());
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // AppSettings must be initialised before getLocale is read. The base context is then
        // swapped for one whose configuration carries that locale, so resources load in the chosen
        // language from the start.
        AppSettings.init(base);
        Configuration configuration = base.getResources().getConfiguration();
        configuration.setLocale(AppSettings.getLocale());
        super.attachBaseContext(base.createConfigurationContext(configuration));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Because this is the service itself, registerLauncherCallback also stores the callback in
        // launcherAppsCallback for onDestroy.
        registerLauncherCallback(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            // Id 2 is the same id applyLocale uses with notify, so a language change replaces this
            // notification rather than adding a second one.
            startForeground(2, buildForegroundNotification());
        }
        AppSettings.getPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppSettings.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
        // The null check together with clearing the field means the callback is unregistered at
        // most once.
        if (launcherAppsCallback != null) {
            LauncherApps launcherApps = getSystemService(LauncherApps.class);
            if (launcherApps != null) {
                launcherApps.unregisterCallback(launcherAppsCallback);
            }
            launcherAppsCallback = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the "language" key triggers any work here; other preference changes are ignored.
        if (key.equals("language")) {
            applyLocale(AppSettings.getLocale());
        }
    }

    /**
     * Null until the first language change, so getLocalizedContext falls back to the service,
     * whose base already has the locale set in attachBaseContext.
     */
    private Context localizedContext;

    private LauncherAppsCallback launcherAppsCallback;

    public void setLocalizedContext(Context localizedContext) {
        this.localizedContext = localizedContext;
    }

    private void createNotificationChannel() {
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager == null) {
            return;
        }

        // Creating a channel again with the same id updates its name, which is how applyLocale
        // renames it. Minimum importance, no badge and no sound keep it unobtrusive.
        NotificationChannel channel = new NotificationChannel("new_app_monitor",
                getLocalizedContext().getString(R.string.notification_channel_new_app_monitor),
                NotificationManager.IMPORTANCE_MIN);
        channel.setShowBadge(false);
        channel.setSound(null, null);
        if (BuildUtils.isBubbleSupported()) {
            channel.setAllowBubbles(false);
        }

        notificationManager.createNotificationChannel(channel);
    }

    public Context getLocalizedContext() {
        return localizedContext == null ? this : localizedContext;
    }

    private void applyLocale(Locale locale) {
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(locale);
        // Built from the service's current configuration with only the locale replaced.
        setLocalizedContext(createConfigurationContext(configuration));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            getSystemService(NotificationManager.class).notify(2, buildForegroundNotification());
        }
    }

    private static boolean isModeThree() {
        return AppSettings.getMode() == 3;
    }

    /**
     * Any Context may call this, but the callback is kept for later unregistration only when that
     * context is this service.
     */
    public static void registerLauncherCallback(Context context) {
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        if (launcherApps == null) {
            return;
        }

        // The process's own user handle is handed to the callback, where it can be compared with
        // isSameUserPreO.
        UserHandle originalUser = android.os.Process.myUserHandle();
        LauncherAppsCallback callback = new LauncherAppsCallback(originalUser, context);
        launcherApps.registerCallback(callback);
        if (context instanceof LauncherAppsCallbackService) {
            ((LauncherAppsCallbackService) context).launcherAppsCallback = callback;
        }
    }

    static boolean isSameUserPreO(UserHandle user, UserHandle originalUser) {
        // True only when both handles are equal and the device runs below O.
        return user.equals(originalUser) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    public static boolean shouldRunService(Context context) {
        boolean newAppMonitor = AppSettings.isNewAppMonitorEnabled();
        boolean systemAppMonitor = AppSettings.isSystemAppMonitorEnabled();
        boolean appOpsMonitor = AppSettings.isAppOpsMonitorEnabled();
        // At least one of the three monitors must be on, and isMultiProfileActive must hold as
        // well.
        return isMultiProfileActive(context) && (newAppMonitor || appOpsMonitor || systemAppMonitor);
    }
}
