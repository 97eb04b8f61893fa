/*
 * Runs background jobs that arrive as intents: reacting to a newly installed package, restoring a
 * saved backup or applying the default template to one package, and building or restoring a whole
 * backup. onHandleIntent binds PrivilegedApi and dispatches by action only once that API is
 * available; before that, the intent is dropped, queued or handed to ServiceUnavailableHandler
 * according to a setting. Per-package work reports through notifications keyed by package and
 * user, so each step replaces the previous one, and changed ops are sent out as a local broadcast.
 * Whole backups pass through BackupCache under a name, with progress sent to a ProgressReceiver
 * and shown in a shared progress notification. User-visible strings come from getContext(), which
 * follows the app's language setting.
 */
package rikka.appops.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rikka.appops.AppSettings;
import rikka.appops.AutoActions;
import rikka.appops.BaseIntentService;
import rikka.appops.CrashReporter;
import rikka.appops.DetailActivity;
import rikka.appops.LocalBroadcasts;
import rikka.appops.PackageFilter;
import rikka.appops.PrivilegedApi;
import rikka.appops.ProgressReceiver;
import rikka.appops.R;
import rikka.appops.SdkVersions;
import rikka.appops.ServiceUnavailableHandler;
import rikka.appops.ThrowableFormatter;
import rikka.appops.Tuple;
import rikka.appops.UserHandles;
import rikka.appops.model.Backup;
import rikka.appops.model.OpsTemplate;
import rikka.appops.receiver.OpenAppReceiver;
import rikka.appops.support.AppEntry;
import rikka.appops.support.AppNotifications;
import rikka.appops.support.AppOpsManagerCompat;
import rikka.appops.support.BackupCache;
import rikka.appops.support.BackupHelper;
import rikka.appops.support.OpsFilter;
import rikka.appops.support.PackageBackups;
import rikka.appops.support.Templates;

/**
 * Intent-driven worker that also listens for preference changes so a language switch re-localizes
 * the strings it shows.
 */
public class WorkService extends BaseIntentService implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Action strings that onHandleIntent switches on; each is set by one of the create...Intent
     * factories below.
     */
    private static final String ACTION_APP_INSTALLED = "rikka.appops.service.action.APP_INSTALLED";

    private static final String ACTION_APPLY_TEMPLATE = "rikka.appops.service.action.APPLY_TEMPLATE";

    private static final String ACTION_CREATE_BACKUP = "rikka.appops.service.action.CREATE_BACKUP";

    private static final String ACTION_RESTORE_BACKUP = "rikka.appops.service.action.ACTION_RESTORE_BACKUP";

    /**
     * Extra keys shared by the factories and onHandleIntent; a missing boolean extra is read as
     * false.
     */
    private static final String EXTRA_RESULT_RECEIVER = "rikka.appops.service.extra.RESULT_RECEIVER";

    private static final String EXTRA_PACKAGE_NAME = "rikka.appops.service.extra.PACKAGE_NAME";

    private static final String EXTRA_USER_HANDLE = "rikka.appops.service.extra.USER_HANDLE";

    private static final String EXTRA_PREFER_BACKUP = "rikka.appops.service.extra.PREFER_BACKUP";

    private static final String EXTRA_TEMPLATE_IF_NO_BACKUP = "rikka.appops.service.extra.TEMPLATE_IF_NO_BACKUP";

    /**
     * Localized context set by applyLocale; while null, getContext() returns the service itself.
     */
    private Context context;

    private NotificationManager notificationManager;

    public WorkService() {
        super("WorkService");
    }

    /**
     * Holds intents that arrived while PrivilegedApi was unavailable and the unavailable-action
     * setting was 2; it is package-private.
     */
    List<Intent> queuedIntents = new ArrayList<>();

    /**
     * Builds the intent for a newly installed package; setPackage keeps it inside this app, and
     * the user handle travels as a parcelable extra.
     */
    public static Intent createAppInstalledIntent(Context context, String packageName, UserHandle user) {
        return new Intent(context, WorkService.class)
                .setPackage("rikka.appops")
                .setAction(ACTION_APP_INSTALLED)
                .putExtra(EXTRA_PACKAGE_NAME, packageName)
                .putExtra(EXTRA_USER_HANDLE, user);
    }

    /**
     * The receiver gets result code 10001 with a progress bundle per package and 10002 once the
     * backup is cached.
     */
    public static Intent createBackupIntent(Context context, ProgressReceiver receiver) {
        return new Intent(context, WorkService.class)
                .setPackage("rikka.appops")
                .setAction(ACTION_CREATE_BACKUP)
                .putExtra(EXTRA_RESULT_RECEIVER, receiver);
    }

    /**
     * Restores the backup cached under the name "restore"; the receiver gets the same 10001 and
     * 10002 codes as createBackupIntent.
     */
    public static Intent createRestoreBackupIntent(Context context, ProgressReceiver receiver) {
        return new Intent(context, WorkService.class)
                .setPackage("rikka.appops")
                .setAction(ACTION_RESTORE_BACKUP)
                .putExtra(EXTRA_RESULT_RECEIVER, receiver);
    }

    /**
     * Used as the service PendingIntent behind the new-app notification's template or restore
     * button; preferBackup and allowTemplateIfNoBackup reach restoreOrApplyTemplate unchanged.
     */
    private static Intent createApplyTemplateIntent(Context context, String packageName, UserHandle user,
                                                    boolean preferBackup,
                                                    boolean allowTemplateIfNoBackup) {
        return new Intent(context, WorkService.class)
                .setPackage("rikka.appops")
                .setAction(ACTION_APPLY_TEMPLATE)
                .putExtra(EXTRA_PACKAGE_NAME, packageName)
                .putExtra(EXTRA_USER_HANDLE, user)
                .putExtra(EXTRA_PREFER_BACKUP, preferBackup)
                .putExtra(EXTRA_TEMPLATE_IF_NO_BACKUP, allowTemplateIfNoBackup);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // AppSettings must be initialised here, because getLocale() is read two lines later and
        // onCreate has not run yet.
        AppSettings.init(newBase);

        // The base context is rebuilt with the app-chosen locale, so resources follow the language
        // setting rather than the system one.
        Configuration res = newBase.getResources().getConfiguration();
        res.setLocale(AppSettings.getLocale());
        super.attachBaseContext(newBase.createConfigurationContext(res));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = getSystemService(NotificationManager.class);

        // Listens for the plugin-connected broadcast until the first intent is handled with
        // PrivilegedApi available.
        LocalBroadcasts.getInstance(this)
                .registerReceiver(pluginReceiver,
                        new IntentFilter("rikka.appops.action.PLUGIN_CONNECTED"));

        // Lets a later change to the "language" preference reach onSharedPreferenceChanged while
        // the service is alive.
        AppSettings.getPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate so the settings no longer call back into a
        // destroyed service.
        AppSettings.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public int getNotificationId() {
        return 1;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null or action-less intents are ignored before any binding is attempted.
        if (intent == null) {
            return;
        }
        if (intent.getAction() == null) {
            return;
        }

        // bind is called on every intent so that availability is checked against a fresh bind
        // request; any work below needs the privileged API.
        PrivilegedApi.bind(this);
        if (!PrivilegedApi.isAvailable(this)) {
            // Value 2 keeps the intent in queuedIntents, 3 hands off to ServiceUnavailableHandler,
            // and 1 or any other value drops it; in every case nothing else runs for this intent.
            switch (AppSettings.getServiceUnavailableAction()) {
                case 1:
                    break;
                case 2:
                    queuedIntents.add(intent);
                    break;
                case 3:
                    ServiceUnavailableHandler.handle(this);
                    break;
            }
            return;
        }

        // Once the privileged API is usable, the plugin-connected broadcast is no longer needed.
        LocalBroadcasts.getInstance(this).unregisterReceiver(pluginReceiver);

        // Unknown actions fall through and do nothing. For an apply-template intent with neither
        // boolean extra set, both flags are false, so restoreOrApplyTemplate chooses no work and
        // at most re-posts the new-app notification.
        switch (intent.getAction()) {
            case ACTION_APP_INSTALLED:
                handleAppInstalled(intent.getStringExtra(EXTRA_PACKAGE_NAME),
                        intent.getParcelableExtra(EXTRA_USER_HANDLE));
                break;
            case ACTION_APPLY_TEMPLATE:
                restoreOrApplyTemplate(intent.getStringExtra(EXTRA_PACKAGE_NAME),
                        intent.getParcelableExtra(EXTRA_USER_HANDLE),
                        intent.getBooleanExtra(EXTRA_PREFER_BACKUP, false),
                        intent.getBooleanExtra(EXTRA_TEMPLATE_IF_NO_BACKUP, false));
                break;
            case ACTION_CREATE_BACKUP:
                // The fixed names "backup" and "restore" are the BackupCache keys that
                // createBackupResultBundle writes and restoreBackup reads.
                performBackup("backup", intent.getParcelableExtra(EXTRA_RESULT_RECEIVER));
                break;
            case ACTION_RESTORE_BACKUP:
                restoreBackup("restore", intent.getParcelableExtra(EXTRA_RESULT_RECEIVER));
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Only the "language" key matters; other settings are read fresh when each intent is
        // handled.
        if ("language".equals(s)) {
            applyLocale(AppSettings.getLocale());
        }
    }

    @Override
    @TargetApi(26)
    public void onCreateNotificationChannels(NotificationManager notificationManager) {
        // Two channels: "work_service" at minimum importance with no badge for progress and
        // foreground notices, and "new_app" at high importance for results the user should see.
        // Both are silent and, on Q and later, cannot bubble.
        List<NotificationChannel> channels = new ArrayList<>();

        // Channel names come from getContext(), so they use the app-chosen language.
        NotificationChannel workServiceChannel = new NotificationChannel("work_service",
                getContext().getString(R.string.notification_channel_work_service),
                NotificationManager.IMPORTANCE_MIN);
        workServiceChannel.setSound(null, null);
        workServiceChannel.setShowBadge(false);
        if (SdkVersions.isAtLeastQ()) {
            workServiceChannel.setAllowBubbles(false);
        }
        channels.add(workServiceChannel);

        NotificationChannel newAppChannel = new NotificationChannel("new_app",
                getContext().getString(R.string.notification_channel_new_app),
                NotificationManager.IMPORTANCE_HIGH);
        newAppChannel.setSound(null, null);
        if (SdkVersions.isAtLeastQ()) {
            newAppChannel.setAllowBubbles(false);
        }
        channels.add(newAppChannel);

        // Uses the parameter, which shadows the field of the same name.
        notificationManager.createNotificationChannels(channels);
    }

    private void applyLocale(Locale locale) {
        // getResources() here is already localized by attachBaseContext; only the locale is
        // replaced in the resulting context.
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);

        // Later getString calls through getContext() pick up the new locale; resources read
        // through `this` keep the old one.
        setContext(createConfigurationContext(configuration));
    }

    public Context getContext() {
        return context == null ? this : context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private void showNewAppNotification(String packageName, UserHandle user) {
        Notification.Builder base;

        // Whether a backup exists decides both the action label (restore or apply template) and
        // the preferBackup flag of the action's intent.
        boolean backupExist = PackageBackups.get(packageName) != null;

        // The same id is used by restoreOrApplyTemplate, so its progress and result notifications
        // replace this one for the same package and user.
        int id = AppNotifications.getNotificationId(packageName, user);
        base = AppNotifications.createBuilder(this, packageName, user, R.string.notification_app_installed, AppSettings.isAlertEnabled());

        if (Build.VERSION.SDK_INT >= 26) {
            base.setChannelId("new_app");
        }

        Notification notification;

        // All three PendingIntents share request code id, but they are of different kinds
        // (activity, broadcast, service), so they do not collide. FLAG_UPDATE_CURRENT refreshes
        // the extras of an earlier one for the same package and user.
        PendingIntent detailIntent = PendingIntent.getActivity(this, id,
                DetailActivity.newIntent(this, packageName, user),
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent launchIntent = PendingIntent.getBroadcast(this, id,
                OpenAppReceiver.newIntent(packageName, user),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // allowTemplateIfNoBackup is passed as true, so tapping the action still applies the
        // default template if the backup is gone by then.
        PendingIntent doActionIntent = PendingIntent.getService(this, id,
                createApplyTemplateIntent(this, packageName, user, backupExist, true),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Tap-to-open makes tapping the body launch the app and puts the template and detail
        // buttons in the actions. Otherwise tapping opens the detail screen and the actions are
        // open-app and template.
        if (AppSettings.isTapToOpenApp()) {
            notification = base
                    .setContentText(getContext().getString(R.string.notification_tap_to_open))
                    .setContentIntent(launchIntent)
                    .addAction(new Notification.Action.Builder(
                            Icon.createWithResource(this, R.drawable.ic_notification_action_template_24dp),
                            getContext().getString(backupExist ? R.string.notification_restore_backup : R.string.action_apply_template),
                            doActionIntent)
                            .build())
                    .addAction(new Notification.Action.Builder(
                            Icon.createWithResource(this, R.drawable.ic_notification_action_detail_24dp),
                            getContext().getString(R.string.notification_action_detail_settings),
                            detailIntent)
                            .build())
                    .build();
        } else {
            notification = base
                    .setContentText(getContext().getString(R.string.notification_tap_to_set))
                    .setContentIntent(detailIntent)
                    .addAction(new Notification.Action.Builder(
                            Icon.createWithResource(this, R.drawable.ic_notification_action_open_24dp),
                            getContext().getString(R.string.notification_action_open_app),
                            launchIntent)
                            .build())
                    .addAction(new Notification.Action.Builder(
                            Icon.createWithResource(this, R.drawable.ic_notification_action_template_24dp),
                            getContext().getString(backupExist ? R.string.notification_restore_backup : R.string.action_apply_template),
                            doActionIntent)
                            .build())
                    .build();
        }
        notificationManager.notify(id, notification);
    }

    private void handleAppInstalled(String packageName, UserHandle user) {
        // Settings are initialised again here, and the three flags below are read fresh for each
        // installed package.
        AppSettings.init(this);

        boolean allowTemplateIfNoBackup = AppSettings.isAutoApplyTemplate();
        boolean prefeBackup = AppSettings.isAutoRestoreBackup();
        boolean showMessage = AppSettings.isNotifyNewApp();

        // Nothing happens unless AutoActions reports available and at least one of auto-template,
        // auto-restore or notify is enabled.
        if (AutoActions.isAvailable() && (allowTemplateIfNoBackup || showMessage || prefeBackup)) {
            // With auto-restore or auto-template on, restoreOrApplyTemplate does the filtering and
            // any notifying itself. Otherwise this branch only notifies.
            if (prefeBackup || allowTemplateIfNoBackup) {
                restoreOrApplyTemplate(packageName, user, prefeBackup, allowTemplateIfNoBackup);
            } else {
                try {
                    // Flags 0 are enough here because only the exclusion check uses the result.
                    PackageInfo packageInfo = PrivilegedApi.getPackageInfo(packageName, 0, UserHandles.getUserId(user));
                    // A null PackageInfo passes this check and still leads to a notification,
                    // while an excluded package or a failed lookup leads to none.
                    if (packageInfo != null && PackageFilter.getExclusionReason(packageInfo) != null) {
                        return;
                    }
                } catch (Throwable e) {
                    return;
                }
                // show notification
                showNewAppNotification(packageName, user);
            }
        }
    }

    private void restoreOrApplyTemplate(String packageName, UserHandle user, boolean prefeBackup, boolean allowTemplateIfNoBackup) {
        // showMessage decides whether any notification is posted, both during the work and after
        // it.
        boolean showMessage = AppSettings.isNotifyNewApp();

        PackageInfo packageInfo = null;
        Notification.Builder base;
        try {
            // GET_PERMISSIONS is requested because the PackageInfo is passed on to the backup and
            // template appliers. A failed lookup leaves packageInfo null.
            packageInfo = PrivilegedApi.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS, UserHandles.getUserId(user));
        } catch (Throwable e) {
            // a failed lookup is handled by the null check below
        }

        if (packageInfo == null) {
            return;
        }

        // Excluded packages are skipped silently, without a notification.
        if (PackageFilter.getExclusionReason(packageInfo) != null) {
            return;
        }

        int id = AppNotifications.getNotificationId(packageName, user);
        // The builder starts on the quiet "work_service" channel with alerts off; it is moved to
        // "new_app" only for the final failure or success notice.
        base = AppNotifications.createBuilder(this, packageName, user, R.string.notification_app_installed, false);

        if (Build.VERSION.SDK_INT >= 26) {
            base.setChannelId("work_service");
        }

        // During the work, the notification is ongoing and, before API 26, at minimum priority, so
        // the user cannot dismiss it mid-restore.
        if (showMessage) {
            if (Build.VERSION.SDK_INT < 26) {
                base.setPriority(Notification.PRIORITY_MIN);
            }
            base.setOngoing(true);
        }

        // These flags record which branch ran, not only whether it failed. isBackupException also
        // picks the "restored" or "applied" title on success.
        boolean isBackupException = false;
        boolean isTemplateException = false;
        Throwable error = null;

        List<AppOpsManagerCompat.OpEntry> ops = null;
        OpsTemplate template = null;
        // A backup is preferred when requested and present; otherwise the default template is used
        // if allowed. For example, prefeBackup true with no stored backup and
        // allowTemplateIfNoBackup true gives template != null.
        try {
            if (prefeBackup) {
                ops = PackageBackups.get(packageInfo.packageName);
            }
            if (ops == null && allowTemplateIfNoBackup) {
                template = Templates.getDefaultTemplate();
            }
        } catch (Throwable e) {
            // A failure while reading the backup or template ends the job without any
            // notification.
            return;
        }

        Templates.Result result = null;
        // A RemoteException inside restoreFromOps or applyTemplate is caught there and gives a
        // null result. Any other Throwable lands here as error.
        try {
            if (ops != null) {
                isBackupException = true;
                if (showMessage) {
                    base.setContentText(getContext().getString(R.string.notification_restoring_backup));
                    notificationManager.notify(id, base.build());
                }

                result = restoreFromOps(packageInfo, ops);
            } else if (template != null) {
                isTemplateException = true;
                if (showMessage) {
                    base.setContentText(getContext().getString(R.string.notification_applying_template));
                    notificationManager.notify(id, base.build());
                }

                result = applyTemplate(packageInfo, template);
            }
        } catch (Throwable e) {
            error = e;
        }

        // On failure the notice becomes alerting (the "new_app" channel, or default priority
        // before API 26) and dismissable. Its title says restore failed if the backup branch ran
        // and template failed otherwise, with the formatted Throwable as big text.
        if (error != null) {
            if (isBackupException) {
                Log.w("WorkService", "restore backup: " + packageName, error);
                CrashReporter.log("restore backup: " + packageName);
                CrashReporter.logException(error);
            } else if (isTemplateException) {
                Log.w("WorkService", "apply template: " + packageName, error);
                CrashReporter.log("apply template: " + packageName);
                CrashReporter.logException(error);
            }

            AppNotifications.setAlert(base, AppSettings.isAlertEnabled());
            if (Build.VERSION.SDK_INT >= 26) {
                base.setChannelId("new_app");
            } else {
                base.setPriority(Notification.PRIORITY_DEFAULT);
            }

            notificationManager.notify(id, base
                    .setOngoing(false)
                    .setContentTitle(getContext().getString(isBackupException ? R.string.notification_restore_backup_failed : R.string.notification_apply_template_failed))
                    .setStyle(new Notification.BigTextStyle()
                            .bigText(ThrowableFormatter.format(error))
                            .setBigContentTitle(getContext().getString(isBackupException ? R.string.notification_restore_backup_failed : R.string.notification_apply_template_failed)))
                    .build());
            return;
        }

        // No result means no work was chosen or a remote call failed. When showMessage is set, the
        // ongoing progress notice is replaced by the regular new-app notification under the same
        // id.
        if (result == null) {
            if (showMessage) {
                showNewAppNotification(packageName, user);
            }
            return;
        }

        // The update is broadcast before the showMessage check, so listeners in the app refresh
        // even when no notification is shown.
        if (result.getPackageOps() != null) {
            LocalBroadcasts.getInstance(this)
                    .sendBroadcast(new Intent("rikka.appops.action.PACKAGE_OPS_UPDATED")
                            .putExtra("rikka.appops.extra.PACKAGE_OPS", result.getPackageOps()));
        }

        if (!showMessage) {
            return;
        }

        // Switches to an alerting, dismissable notice, as in the failure path, with the app label
        // in the title.
        AppNotifications.setAlert(base, AppSettings.isAlertEnabled());
        if (Build.VERSION.SDK_INT >= 26) {
            base.setChannelId("new_app");
        } else {
            base.setPriority(Notification.PRIORITY_DEFAULT);
        }

        base
                .setOngoing(false)
                .setContentTitle(getContext().getString(isBackupException ? R.string.notification_restored_backup : R.string.notification_applied_template,
                        packageInfo.applicationInfo.loadLabel(getPackageManager())));

        // These request codes use the per-package, per-user id, as in showNewAppNotification.
        PendingIntent detailIntent = PendingIntent.getActivity(this, id,
                DetailActivity.newIntent(this, packageName, user),
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent launchIntent = PendingIntent.getBroadcast(this, id,
                OpenAppReceiver.newIntent(packageName, user),
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;
        // The success notice has no template action, because the work is already done; it offers
        // only open-app or detail alongside the tap target.
        if (AppSettings.isTapToOpenApp()) {
            notification = base
                    .setContentText(getContext().getString(R.string.notification_tap_to_open))
                    .setContentIntent(launchIntent)
                    .addAction(new Notification.Action.Builder(
                            Icon.createWithResource(this, R.drawable.ic_notification_action_detail_24dp),
                            getContext().getString(R.string.notification_action_detail_settings),
                            detailIntent)
                            .build())
                    .build();
        } else {
            notification = base
                    .setContentText(getContext().getString(R.string.notification_tap_to_set))
                    .setContentIntent(detailIntent)
                    .addAction(new Notification.Action.Builder(
                            Icon.createWithResource(this, R.drawable.ic_notification_action_open_24dp),
                            getContext().getString(R.string.notification_action_open_app),
                            launchIntent)
                            .build())
                    .build();
        }

        notificationManager.notify(id, notification);
    }

    private Templates.Result restoreFromOps(PackageInfo packageInfo, List<AppOpsManagerCompat.OpEntry> ops) {
        // The ops list is logged to CrashReporter before applying, so a later crash report shows
        // what was being restored.
        CrashReporter.log("restore backup: " + packageInfo.packageName + " " + ops.toString());
        try {
            Templates.Result packageOps;
            packageOps = Templates.applyBackup(packageInfo, ops);
            Log.d("WorkService", "restore backup: " + packageInfo.packageName);

            // The resulting ops are saved as the package's backup under the package name the
            // result reports, so a later reinstall restores the state just applied.
            if (packageOps.getPackageOps() != null) {
                PackageBackups.save(packageOps.getPackageOps().getPackageName(),
                        packageOps.getPackageOps().getOps());
            }
            return packageOps;
        } catch (RemoteException e) {
            e.printStackTrace();
            CrashReporter.logException(e);
            return null;
        }
    }

    private Templates.Result applyTemplate(PackageInfo packageInfo, OpsTemplate template) {
        CrashReporter.log("apply template: " + packageInfo.packageName);
        try {
            Templates.Result packageOps = Templates.applyTemplate(packageInfo, template);
            Log.d("WorkService", "template applied: " + packageInfo.packageName);
            // As with restoreFromOps, the template outcome is stored through PackageBackups, so
            // the next install of this package finds a backup.
            if (packageOps.getPackageOps() != null) {
                PackageBackups.save(packageOps.getPackageOps().getPackageName(),
                        packageOps.getPackageOps().getOps());
            }
            return packageOps;
        } catch (RemoteException e) {
            e.printStackTrace();
            CrashReporter.logException(e);
            return null;
        }
    }

    @Override
    public Notification createForegroundNotification() {
        Notification.Builder builder;

        // Before API 26, the builder takes no channel; from 26 on, it uses the quiet
        // "work_service" channel.
        if (Build.VERSION.SDK_INT >= 26) {
            builder = new Notification.Builder(this, "work_service");
        } else {
            builder = new Notification.Builder(this);
        }

        return builder
                .setContentTitle(getContext().getString(R.string.notification_work_service_title))
                .setSmallIcon(R.drawable.ic_notification)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis())
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .build();
    }

    @SuppressLint("RestrictedApi")
    private void performBackup(String backupName, ProgressReceiver receiver) {
        // Without a receiver, nothing is done, not even the progress notification.
        if (receiver == null)
            return;

        BackupHelper.setup(this, true);
        // The same id is used in restoreBackup, so backup and restore progress share one
        // notification slot.
        int id = "rikka.appops".hashCode();
        // 0 of 100 is a placeholder shown while the package list loads; it is replaced by the real
        // count right after.
        notificationManager.notify(id, BackupHelper.createProgressNotification(0, 100));

        List<AppEntry> packages;
        try {
            packages = BackupHelper.getPackages(this);
        } catch (RemoteException e) {
            e.printStackTrace();
            // If listing packages fails, the progress notice is removed and the receiver gets no
            // message.
            notificationManager.cancel(id);
            return;
        }

        notificationManager.notify(id, BackupHelper.createProgressNotification(0, packages.size()));
        Backup result = Backup.create();
        // Templates are saved alongside package ops, so restoreBackup can put them back first.
        result.getTemplates().addAll(Templates.getTemplates());

        int counts = packages.size();
        int current = 0;

        for (AppEntry pkg : packages) {
            // Progress advances before each package is read, so skipped packages still count. With
            // three packages, one of them with no ops left after filtering, progress ends at 3 of
            // 3 while the backup holds two entries.
            notificationManager.notify(id, BackupHelper.createProgressNotification(++current, counts));
            receiver.send(10001, createProgressBundle(current, counts));

            AppOpsManagerCompat.PackageOps ops;
            try {
                ops = PrivilegedApi.getOpsForPackage(pkg.getUid(), pkg.getPackageName());
            } catch (Exception e) {
                Log.wtf("WorkService", pkg.getUserId() + " " + pkg.getPackageName());
                CrashReporter.log("getPackageOp on package " + pkg.getPackageName() + " user " + pkg.getUserId());
                CrashReporter.logException(e);
                continue;
            }

            // Ops are normalised and filtered first; a package whose list is then empty is left
            // out of the backup.
            OpsFilter.normalize(ops);
            OpsFilter.filter(ops);

            if (ops.getOps().isEmpty()) {
                continue;
            }

            Log.d("Backup", "backup package: " + pkg.getPackageName() + " user: " + pkg.getUserId()
                    + " ops: " + ops.getOps().toString());
            // getPackageOps() and getPackageUsers() get one entry each per kept package, so equal
            // indexes belong together.
            result.getPackageOps().add(ops);
            result.getPackageUsers().add(pkg.getUsers());
        }


        // The Backup itself stays in BackupCache; the receiver only gets the name under
        // "filename".
        receiver.send(10002, createBackupResultBundle(backupName, result));
        notificationManager.cancel(id);
    }

    @SuppressLint("RestrictedApi")
    private void restoreBackup(String backupName, ProgressReceiver receiver) {
        Backup result;
        try {
            // The entry is removed as it is read, so each cached backup can be restored only once.
            // A missing entry or a cache error ends the call with no message to the receiver.
            result = BackupCache.getBackups().get(backupName);
            BackupCache.getBackups().remove(backupName);

            if (result == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        // Templates are restored before package ops; an absent or empty template list is skipped.
        if (result.getTemplates() != null && !result.getTemplates().isEmpty()) {
            Templates.restoreTemplates(result.getTemplates());
        }

        BackupHelper.setup(this, true);
        int id = "rikka.appops".hashCode();
        notificationManager.notify(id, BackupHelper.createProgressNotification(0, 100));

        // Each Tuple pairs one package's ops with the user ids they apply to.
        List<Tuple<AppOpsManagerCompat.PackageOps, ArrayList<Integer>>> packages = BackupHelper.groupPackages(result);

        // The total counts package and user pairs. Two packages with users [0] and [0, 10] give
        // counts 3.
        int counts = 0;
        for (Tuple<AppOpsManagerCompat.PackageOps, ArrayList<Integer>> group : packages) {
            counts += group.second.size();
        }
        int current = 0;

        for (Tuple<AppOpsManagerCompat.PackageOps, ArrayList<Integer>> entry : packages) {
            AppOpsManagerCompat.PackageOps ops = entry.first;
            for (int userId : entry.second) {
                Log.d("Backup", "restore package: " + entry.first.getPackageName()
                        + " user: " + userId
                        + " ops: " + ops.getOps().toString());

                // current advances once per package and user pair, and counts is the total number
                // of such pairs.
                notificationManager.notify(id, BackupHelper.createProgressNotification(++current, counts));
                receiver.send(10001, createProgressBundle(current, counts));

                // The parallel arrays hold, at each index, an op code and the mode to set for it,
                // in the order of getOps().
                int[] opsArray = new int[ops.getOps().size()];
                int[] opsModArray = new int[ops.getOps().size()];
                for (int i = 0; i < ops.getOps().size(); ++i) {
                    AppOpsManagerCompat.OpEntry opEntry = ops.getOps().get(i);
                    opsArray[i] = opEntry.getOp();
                    opsModArray[i] = opEntry.getMode();
                }

                try {
                    // The uid is looked up for each user, so the same package gets its own uid per
                    // user. A package missing for a user, or a failing setModes call, is skipped
                    // and the loop continues.
                    PrivilegedApi.setModes(PrivilegedApi.getPackageManager().getPackageUid(entry.first.getPackageName(), 0, userId),
                            entry.first.getPackageName(),
                            opsArray,
                            opsModArray);
                } catch (Throwable tr) {
                    // a package that cannot be restored is skipped
                }
            }
        }

        // The final 10002 carries an empty bundle, unlike the backup path, which sends "filename".
        receiver.send(10002, new Bundle());
        notificationManager.cancel(id);
    }

    /**
     * Keys "current" and "count" carry the 1-based position and the total for the receiver's
     * progress display.
     */
    private static Bundle createProgressBundle(int current, int counts) {
        Bundle bundle = new Bundle();
        bundle.putInt("current", current);
        bundle.putInt("count", counts);
        return bundle;
    }

    private static Bundle createBackupResultBundle(String backupName, Backup result) {
        // Stores the Backup in BackupCache as a side effect, under the same name placed in the
        // bundle.
        BackupCache.getBackups().put(backupName, result);

        Bundle bundle = new Bundle();
        bundle.putString("filename", backupName);
        return bundle;
    }

    /**
     * Created when the service object is constructed, so it exists before onCreate registers it;
     * it receives this service.
     */
    private BroadcastReceiver pluginReceiver = new PluginConnectedReceiver(this);
}
