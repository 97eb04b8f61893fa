/*
 * Handles background work requests for app-op modes, with one branch per intent action: a newly
 * installed package, applying saved modes or the default template to one package, building a
 * backup of changed modes for every listed app, and restoring such a backup for each user that has
 * the package. Every request first waits for AppOpsUtils working mode and is then dispatched by
 * action in onHandleIntent. The install and apply paths go through applyTemplate, which sets modes
 * via applyModes, saves the result in the app database, emits it through InstanceCache and swaps
 * its notification for a finished one, or fall back to showAppNotification. Backup and restore
 * pass their Backup objects through the ViewUtils shared-object map under the keys "backup" and
 * "restore", and report progress to the caller's ResultReceiver. A preference listener keeps a
 * localized context that notification strings are read from.
 */
package rikka.appops.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.UserHandle;
import android.util.Log;
import android.util.Pair;

import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import rikka.appops.ActivityUtils;
import rikka.appops.AppOpsUtils;
import rikka.appops.BaseIntentService;
import rikka.appops.ErrorReporter;
import rikka.appops.AppEntry;
import rikka.appops.InstanceCache;
import rikka.appops.NotificationHelper2;
import rikka.appops.PackageChecks;
import rikka.appops.PackageOps;
import rikka.appops.Prefs;
import rikka.appops.R;
import rikka.appops.Template;
import rikka.appops.TemplateStore;
import rikka.appops.UserHandles;
import rikka.appops.ViewUtils;
import rikka.appops.app.OpEntryCompat;
import rikka.appops.appdetail.AppDetailActivity;
import rikka.appops.model.Backup;
import rikka.appops.model.OpsTemplate;
import rikka.appops.support.BackupHelper;
import rikka.appops.receiver.OpenAppReceiver;

public class WorkerService extends BaseIntentService
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The package name travels as a String extra and the user as a UserHandle parcelable;
     * onHandleIntent reads both for the install and apply actions.
     */
    public static final String ACTION_APP_INSTALLED = "rikka.appops.service.action.APP_INSTALLED";
    public static final String ACTION_APPLY_TEMPLATE = "rikka.appops.service.action.APPLY_TEMPLATE";
    public static final String EXTRA_PACKAGE_NAME = "rikka.appops.service.extra.PACKAGE_NAME";
    public static final String EXTRA_USER_HANDLE = "rikka.appops.service.extra.USER_HANDLE";
    /**
     * Read only by ACTION_APPLY_TEMPLATE, where it becomes applyTemplate's restore flag and
     * EXTRA_TEMPLATE_IF_NO_BACKUP becomes its template flag; both default to false, and with
     * neither set no modes are applied.
     */
    public static final String EXTRA_PREFER_BACKUP = "rikka.appops.service.extra.PREFER_BACKUP";
    public static final String EXTRA_TEMPLATE_IF_NO_BACKUP = "rikka.appops.service.extra.TEMPLATE_IF_NO_BACKUP";

    public static final String ACTION_CREATE_BACKUP = "rikka.appops.service.action.CREATE_BACKUP";
    public static final String ACTION_RESTORE_BACKUP = "rikka.appops.service.action.ACTION_RESTORE_BACKUP";

    /**
     * The receiver gets code 10001 with "current" and "count" ints for each step, then code 10002
     * when the work ends.
     */
    public static final String EXTRA_RESULT_RECEIVER = "rikka.appops.service.extra.RESULT_RECEIVER";

    /**
     * Explicit service intent with the package also set, carrying the installed package and its
     * user for ACTION_APP_INSTALLED.
     */
    public static Intent createAppInstalledIntent(Context context, String packageName, UserHandle userHandle) {
        return new Intent(context, WorkerService.class)
                .setPackage("rikka.appops")
                .setAction(ACTION_APP_INSTALLED)
                .putExtra(EXTRA_PACKAGE_NAME, packageName)
                .putExtra(EXTRA_USER_HANDLE, userHandle);
    }

    /**
     * Backup request; the 10002 result puts "backup" under "filename", which is the shared-object
     * key the finished Backup is stored under.
     */
    public static Intent createBackupIntent(Context context, ResultReceiver resultCallback) {
        return new Intent(context, WorkerService.class)
                .setPackage("rikka.appops")
                .setAction(ACTION_CREATE_BACKUP)
                .putExtra(EXTRA_RESULT_RECEIVER, resultCallback);
    }

    /**
     * Restore request; the Backup to restore must already sit in ViewUtils shared objects under
     * "restore", because the intent carries only the receiver.
     */
    public static Intent createRestoreBackupIntent(Context context, ResultReceiver resultCallback) {
        return new Intent(context, WorkerService.class)
                .setPackage("rikka.appops")
                .setAction(ACTION_RESTORE_BACKUP)
                .putExtra(EXTRA_RESULT_RECEIVER, resultCallback);
    }

    /**
     * Set in onCreate and used for progress, new-app and result notifications.
     */
    public NotificationManager notificationManager;

    /**
     * Rebuilt when the "language" preference changes; while it is still null, getLocalizedContext
     * falls back to the service itself.
     */
    public Context context;

    public WorkerService() {
        super("WorkService");
    }

    @Override
    public void attachBaseContext(Context newBase) {
        Context configurationContext;
        Locale locale = Prefs.getLocale();
        Configuration configuration = newBase.getResources().getConfiguration();
        configuration.setLocale(locale);
        configurationContext = newBase.createConfigurationContext(configuration);
        super.attachBaseContext(configurationContext);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = getSystemService(NotificationManager.class);
        // Paired with the unregister call in onDestroy so the preferences store stops calling back
        // into a destroyed service.
        Prefs.getPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Prefs.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Intents without an action are dropped before any setup is done.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        // prepare runs once per intent, before the first working-mode check.
        AppOpsUtils.prepare(this);
        if (!AppOpsUtils.isWorkingMode(this)) {
            // wait up to 25 * 200 ms for the working mode to become available
            boolean failed = true;
            for (int i = 0; i < 25; i++) {
                if (AppOpsUtils.isWorkingMode(this)) {
                    failed = false;
                    break;
                } else {
                    try {
                        // An interrupt only prints its stack trace; the loop goes on to the next
                        // check.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // After every check fails the intent is dropped with the working mode logged, and no
            // result is sent, so a backup or restore caller's receiver hears nothing.
            if (failed) {
                Log.e("WorkerService", "check failed, working mode is " + Prefs.getWorkingMode());
                return;
            }
        }
        switch (intent.getAction()) {
            case ACTION_APP_INSTALLED: {
                String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
                UserHandle userHandle = intent.getParcelableExtra(EXTRA_USER_HANDLE);
                int userId = UserHandles.getUserId(userHandle);
                boolean autoApply = Prefs.isAutoApply();
                boolean showNotification = Prefs.isShowNotification();
                boolean ongoingNotification = Prefs.isOngoingNotification();
                // Nothing happens unless the app may post notifications and at least one of the
                // three preferences is on; when auto-apply or showNotification is on,
                // applyTemplate gets showNotification as its restore flag and autoApply as its
                // template flag.
                if (NotificationManagerCompat.from(this).areNotificationsEnabled() && (autoApply || ongoingNotification || showNotification)) {
                    // Only the ongoing-notification preference is set here, so no ops are applied.
                    // The app notification is posted only if the package info is found and
                    // getSkipReason returns null; any lookup failure drops the event silently.
                    if (!autoApply && !showNotification) {
                        try {
                            PackageInfo pi = AppOpsUtils.getPackageInfo(packageName, 0,
                                    UserHandles.getUserId(userHandle));
                            // Only a found package with a skip reason stops here; a null
                            // PackageInfo falls through to the notification.
                            if (pi != null && PackageChecks.getSkipReason(pi) != null) {
                                return;
                            }
                        } catch (Throwable e) {
                            return;
                        }

                        showAppNotification(packageName, userHandle);
                    } else {
                        // Example: auto-apply on and showNotification off gives restore false and
                        // template true, so saved modes are not looked up and only the default
                        // template is tried.
                        applyTemplate(packageName, userHandle, showNotification, autoApply);
                    }
                }
                break;
            }
            case ACTION_APPLY_TEMPLATE: {
                String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
                UserHandle userHandle = intent.getParcelableExtra(EXTRA_USER_HANDLE);
                boolean preferBackup = intent.getBooleanExtra(EXTRA_PREFER_BACKUP, false);
                boolean templateIfNoBackup = intent.getBooleanExtra(EXTRA_TEMPLATE_IF_NO_BACKUP, false);
                // Used by the action button on the new-app notification, which sets both flags.
                applyTemplate(packageName, userHandle, preferBackup, templateIfNoBackup);
                break;
            }
            case ACTION_CREATE_BACKUP: {
                ResultReceiver resultCallback = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
                // Without a receiver the request is dropped before any notification is shown.
                if (resultCallback == null) {
                    return;
                }
                BackupHelper.createBuilder(this, true);
                // The first update shows 0/100 because the entry count is unknown until
                // getApps returns; it is replaced by 0/count below. Every progress
                // notification here and in restore uses id 466304501, so each update replaces the
                // previous one.
                notificationManager.notify(466304501, BackupHelper.getNotification(0, 100));
                List<AppEntry> appEntries;
                // If listing apps throws, the progress notification is removed and the receiver
                // gets no result.
                try {
                    appEntries = BackupHelper.getApps(this);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    notificationManager.cancel(466304501);
                    return;
                }
                notificationManager.notify(466304501, BackupHelper.getNotification(0, appEntries.size()));
                int current = 0;
                // The backup takes a copy of the current templates before any package ops are
                // added.
                Backup backupData = Backup.createEmpty();
                backupData.getTemplates().addAll(TemplateStore.getTemplates());
                int count = appEntries.size();
                // current rises before each lookup, so skipped apps still count: with 40 apps the
                // receiver sees 1/40 through 40/40 even if some add nothing.
                for (AppEntry appEntry: appEntries) {
                    current++;
                    notificationManager.notify(466304501, BackupHelper.getNotification(current, count));
                    Bundle progress = new Bundle();
                    progress.putInt("current", current);
                    progress.putInt("count", count);
                    resultCallback.send(10001, progress);

                    PackageOps packageOps;
                    try {
                        // A failed lookup is logged with package and user, reported, and that app
                        // is left out of the backup.
                        packageOps = AppOpsUtils.getPackageOps(appEntry.uid, appEntry.packageName);
                    } catch (Exception e) {
                        Log.wtf("WorkerService", appEntry.packageName + " " + appEntry.userId);
                        ErrorReporter.report(e);
                        continue;
                    }
                    // Sorting by op code stores the kept entries in ascending op order.
                    packageOps.getEntries().sort((a, b) -> Integer.compare(a.getOp(), b.getOp()));
                    // Iterate over a copy because entries are removed from packageOps.getEntries()
                    // inside the loop; removing from the list being iterated would throw
                    // ConcurrentModificationException.
                    List<OpEntryCompat> opEntries = new ArrayList<>(packageOps.getEntries());
                    for (OpEntryCompat opEntry: opEntries) {
                        int mode = opEntry.getMode();
                        int defaultMode = AppOpsUtils.getDefaultMode(opEntry.getOp());
                        // An entry is kept only when its mode differs from the op's default and
                        // that default is not MODE_IGNORED; for example, default allowed with
                        // current ignored is kept, while a mode equal to its default, or any op
                        // whose default is ignored, is removed.
                        if (defaultMode != mode && defaultMode != AppOpsUtils.MODE_IGNORED) {
                            continue;
                        }
                        packageOps.getEntries().remove(opEntry);
                    }
                    // Apps left with no changed ops add nothing; each kept PackageOps is added
                    // together with its app label.
                    if (packageOps.getEntries().isEmpty()) {
                        continue;
                    }
                    packageOps.getEntries().toString();
                    backupData.getOps().add(packageOps);
                    backupData.getFallbackName().add(appEntry.label);
                }
                // The Backup goes through the shared-object map, not the result Bundle; the
                // receiver fetches it by the key named in the 10002 result.
                ViewUtils.getSharedObjects().put("backup", backupData);
                Bundle result = new Bundle();
                result.putString("filename", "backup");
                resultCallback.send(10002, result);
                notificationManager.cancel(466304501);
                break;
            }
            case ACTION_RESTORE_BACKUP: {
                ResultReceiver resultCallback = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
                Backup backupData;
                try {
                    // The Backup is removed from the map as soon as it is read, so one stored
                    // backup is restored once; a missing entry or one of another type ends the
                    // request without any notification.
                    backupData = (Backup) ViewUtils.getSharedObjects().get("restore");
                    ViewUtils.getSharedObjects().remove("restore");
                    if (backupData == null) {
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
                // Templates from the backup are added to the kept ones before any ops are applied.
                if (backupData.getTemplates() != null && !backupData.getTemplates().isEmpty()) {
                    addTemplates(backupData.getTemplates());
                }
                BackupHelper.createBuilder(this, true);
                notificationManager.notify(466304501, BackupHelper.getNotification(0, 100));
                List<Pair<PackageOps, List<Integer>>> list = new ArrayList<>();
                // Pairs each saved PackageOps with the user ids whose installed-package list names
                // its package; a package listed for no user is left out.
                for (PackageOps packageOps: backupData.getOps()) {
                    Pair<PackageOps, List<Integer>> apps
                            = new Pair<>(packageOps, new ArrayList<>());
                    for (Pair<Integer, ArrayList<String>> users: backupData.getInstalledPackages()) {
                        if (users.second.contains(packageOps.getPackageName())) {
                            apps.second.add(users.first);
                        }
                    }
                    if (apps.second.isEmpty()) {
                        continue;
                    }
                    list.add(apps);
                }

                int current = 0;
                // count is package-user pairs, not packages: a package installed for users 0 and
                // 10 adds 2.
                int count = 0;
                for (Pair<PackageOps, List<Integer>> apps: list) {
                    count += apps.second.size();
                }
                for (Pair<PackageOps, List<Integer>> apps: list) {
                    PackageOps packageOps = apps.first;
                    for (int userId: apps.second) {
                        String packageName = packageOps.getPackageName();
                        packageOps.getEntries().toString();
                        current++;
                        notificationManager.notify(466304501, BackupHelper.getNotification(current, count));
                        Bundle progress = new Bundle();
                        progress.putInt("current", current);
                        progress.putInt("count", count);
                        resultCallback.send(10001, progress);
                        // The op and mode arrays are built from the same entries for each user of
                        // the package.
                        int[] ops = new int[packageOps.getEntries().size()];
                        int[] mode = new int[packageOps.getEntries().size()];
                        for (int i = 0; i < packageOps.getEntries().size(); i++) {
                            OpEntryCompat opEntry = packageOps.getEntries().get(i);
                            ops[i] = opEntry.getOp();
                            mode[i] = opEntry.getMode();
                        }

                        // The uid is looked up per user, since one package has a different uid in
                        // each Android user; any failure, such as the package being absent for
                        // that user, skips only that pair.
                        try {
                            int uid = AppOpsUtils.getPackageInfo(packageName, 0, userId).applicationInfo.uid;
                            AppOpsUtils.setOpsMode(uid, packageName, ops, mode);
                        } catch (Throwable e) {
                            // ignore
                        }
                    }
                }
                // The 10002 result carries an empty Bundle, and progress still reaches count even
                // if some setOpsMode calls failed.
                resultCallback.send(10002, new Bundle());
                notificationManager.cancel(466304501);
                break;
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Only "language" matters here; it rebuilds the localized context from the locale Prefs
        // now holds.
        if (key.equals("language")) {
            Locale locale = Prefs.getLocale();
            Configuration configuration = getResources().getConfiguration();
            configuration.setLocale(locale);
            context = createConfigurationContext(configuration);
        }
    }

    public Context getLocalizedContext() {
        // Notification strings come through here so they follow a language chosen after the
        // service was attached.
        return context != null ? context : this;
    }

    /**
     * Posts under the id NotificationHelper2 derives from package and user, so it replaces any
     * earlier notification for that pair, including an ongoing one from applyTemplate.
     */
    public final void showAppNotification(String packageName, UserHandle user) {
        // backup is true when saved modes are stored for the package. It picks the action label
        // and becomes EXTRA_PREFER_BACKUP. EXTRA_TEMPLATE_IF_NO_BACKUP is always true, so the
        // action falls back to the selected template.
        boolean backup = !ActivityUtils.getApp().getDatabase().getHelpEntityDao().getOps(UserHandles.getUserId(user), packageName).isEmpty();

        int notificationId = NotificationHelper2.getNotificationId(packageName, user);
        Notification.Builder builder = NotificationHelper2.createBuilder(this,
                packageName, user, true);
        // Channels exist only from API 26; older versions skip setChannelId.
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId("new_app");
        }

        // Each PendingIntent uses the notification id as request code with FLAG_UPDATE_CURRENT, so
        // a later notification for the same package and user refreshes their extras instead of
        // keeping old ones.
        PendingIntent appDetail = PendingIntent.getActivity(this,
                notificationId,
                AppDetailActivity.IntentFactory.createIntent(this, packageName, user),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent openApp = PendingIntent.getBroadcast(this,
                notificationId,
                OpenAppReceiver.createOpenAppIntent(packageName, user),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent restoreBackup = PendingIntent.getService(this,
                notificationId,
                new Intent(this, WorkerService.class)
                        .setPackage("rikka.appops")
                        .setAction(ACTION_APPLY_TEMPLATE)
                        .putExtra(EXTRA_PACKAGE_NAME, packageName)
                        .putExtra(EXTRA_USER_HANDLE, user)
                        .putExtra(EXTRA_PREFER_BACKUP, backup)
                        .putExtra(EXTRA_TEMPLATE_IF_NO_BACKUP, true),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification n;
        // The "notify_new_app_switch" preference, true by default, picks the layout: on, tapping
        // opens the app and the actions are template or restore plus detail settings; off, tapping
        // opens details and the actions are open app plus template or restore.
        if (Prefs.getPreferences().getBoolean("notify_new_app_switch", true)) {
            n = builder.setContentText(getLocalizedContext().getString(R.string.new_app_behavior_notification_tap_to_open))
                    .setContentIntent(openApp)
                    .addAction(new Notification.Action.Builder(Icon.createWithResource(this, R.drawable.ic_notification_action_template_24dp),
                            getLocalizedContext().getString(backup ? R.string.new_app_behavior_notification_action_restore_backup : R.string.menu_apply_template),
                            restoreBackup).build())
                    .addAction(new Notification.Action.Builder(Icon.createWithResource(this, R.drawable.ic_notification_action_detail_24dp),
                            getLocalizedContext().getString(R.string.new_app_behavior_notification_action_detail_settings),
                            appDetail).build())
                    .build();
        } else {
            n = builder.setContentText(getLocalizedContext().getString(R.string.new_app_behavior_notification_tap_to_set))
                    .setContentIntent(appDetail)
                    .addAction(new Notification.Action.Builder(Icon.createWithResource(this, R.drawable.ic_notification_action_open_24dp),
                            getLocalizedContext().getString(R.string.new_app_behavior_notification_action_open_app),
                            openApp).build())
                    .addAction(new Notification.Action.Builder(Icon.createWithResource(this, R.drawable.ic_notification_action_template_24dp),
                            getLocalizedContext().getString(backup ? R.string.new_app_behavior_notification_action_restore_backup : R.string.menu_apply_template),
                            restoreBackup).build())
                    .build();
        }
        notificationManager.notify(notificationId, n);
    }

    /**
     * Returns without any notification if the package info cannot be read or getSkipReason gives
     * a reason.
     */
    public final void applyTemplate(String packageName, UserHandle user, boolean restore, boolean template) {
        // ongoing decides whether progress and result notifications are shown; without it the
        // modes are still applied and saved, with no result notice.
        boolean ongoing = Prefs.isOngoingNotification();

        PackageInfo pi = null;
        try {
            pi = AppOpsUtils.getPackageInfo(packageName,
                    PackageManager.GET_PERMISSIONS,
                    UserHandles.getUserId(user));
        } catch (Throwable e) {
            // ignore
        }
        if (pi == null) {
            return;
        }
        String throwable = PackageChecks.getSkipReason(pi);
        if (throwable != null) {
            return;
        }

        // Same id as showAppNotification, so the progress, finished or failed notice here replaces
        // the app's earlier notification.
        int notificationId = NotificationHelper2.getNotificationId(packageName, user);
        Notification.Builder builder = NotificationHelper2.createBuilder(this,
                packageName, user, false);
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId("work_service");
        }
        // Before API 26 there are no channels, so the ongoing notice lowers its priority on the
        // builder.
        if (ongoing) {
            if (Build.VERSION.SDK_INT < 26) {
                builder.setPriority(Notification.PRIORITY_MIN);
            }
            builder.setOngoing(true);
        }

        boolean restoreBackup = false;
        boolean applyTemplate = false;
        PackageOps result;
        try {
            List<? extends OpEntryCompat> backupEntries = null;
            OpsTemplate selectedTemplate = null;
            // Saved modes are used only when restore is set and the database holds any for this
            // user and package; an empty list counts as none.
            if (restore) {
                List<OpEntryCompat> saved = ActivityUtils.getApp().getDatabase().getHelpEntityDao().getPackageOps(UserHandles.getUserId(user), pi.packageName);
                backupEntries = saved.isEmpty() ? null : saved;
            }
            // The default template is a fallback only when no saved modes were found and template
            // is set; an empty store or index -1 leaves it null.
            if (backupEntries == null && template) {
                List<Template> templates = TemplateStore.getTemplates();
                int selectedIndex = TemplateStore.getDefaultTemplateIndex();
                if (!templates.isEmpty() && selectedIndex != -1) {
                    selectedTemplate = templates.get(selectedIndex);
                }
            }

            // Saved modes win over the template when both are present.
            if (backupEntries != null) {
                restoreBackup = true;
                if (ongoing) {
                    builder.setContentText(getLocalizedContext().getString(R.string.backup_notification_restoring));
                    notificationManager.notify(notificationId, builder.build());
                }
                backupEntries.toString();
                try {
                    result = applyModes(pi, backupEntries);
                    if (result != null) {
                        // The applied result is saved as the package's modes before the app's
                        // live copy gets it below.
                        ActivityUtils.getApp().getDatabase().getHelpEntityDao().insert(result);
                    }
                } catch (RemoteException e) {
                    // A RemoteException is reported and becomes a null result, which is handled
                    // below like nothing applied rather than as a failure notice.
                    e.printStackTrace();
                    ErrorReporter.report(e);
                    result = null;
                }
            } else if (selectedTemplate != null) {
                applyTemplate = true;
                if (ongoing) {
                    builder.setContentText(getLocalizedContext().getString(R.string.new_app_behavior_notification_applying_template));
                    notificationManager.notify(notificationId, builder.build());
                }
                try {
                    result = applyModes(pi, selectedTemplate.opEntries);
                    if (result != null) {
                        ActivityUtils.getApp().getDatabase().getHelpEntityDao().insert(result);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                    result = null;
                }
            } else {
                result = null;
            }
        } catch (Throwable e) {
            String module = null;
            if (restoreBackup) {
                module = "restore backup";
            } else if (applyTemplate) {
                module = "apply template";
            }
            if (module != null) {
                Log.w("WorkerService", module + ": " + packageName, e);
                ErrorReporter.report(e);
            } else {
                return;
            }

            // The failure notice moves to the "new_app" channel, or default priority before API
            // 26, and stops being ongoing so it can be dismissed; the throwable's message becomes
            // its expanded text.
            NotificationHelper2.markFinished(builder, true);
            if (Build.VERSION.SDK_INT >= 26) {
                builder.setChannelId("new_app");
            } else {
                builder.setPriority(Notification.PRIORITY_DEFAULT);
            }
            builder.setOngoing(false)
                    .setContentTitle(getLocalizedContext().getString(restoreBackup ? R.string.backup_notification_restore_failed : R.string.new_app_behavior_notification_apply_template_failed))
                    .setStyle(new Notification.BigTextStyle()
                            .bigText(e.getMessage())
                            .setBigContentTitle(getLocalizedContext().getString(applyTemplate ? R.string.new_app_behavior_notification_apply_template_failed : R.string.backup_notification_restore_failed)));
            notificationManager.notify(notificationId, builder.build());
            return;
        }

        // A null result means nothing was applied or the call failed; with ongoing on, the plain
        // new-app notification replaces the progress one.
        if (result == null) {
            if (ongoing) {
                showAppNotification(packageName, user);
            }
            return;
        }

        if (result != null) {
            // The new ops go to the InstanceCache entry for the package's uid and name, so
            // anything reading that entry sees the applied modes.
            InstanceCache.INSTANCE.getOrCreate(result.uid, result.getPackageName()).emitNext(result);
        }

        // Without ongoing notifications no finished notice is posted, though the modes are already
        // set and saved.
        if (!ongoing) {
            return;
        }

        NotificationHelper2.markFinished(builder, true);
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId("new_app");
        } else {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        // The title carries the app label; applyTemplate chooses the applied-template text,
        // otherwise the restored text.
        builder.setOngoing(false)
                .setContentTitle(getLocalizedContext().getString(applyTemplate ? R.string.new_app_behavior_notification_applied_template
                        : R.string.backup_notification_restored, pi.applicationInfo.loadLabel(getPackageManager())));
        PendingIntent appDetail = PendingIntent.getActivity(this,
                notificationId,
                AppDetailActivity.IntentFactory.createIntent(this, packageName, user),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent openApp = PendingIntent.getBroadcast(this,
                notificationId,
                OpenAppReceiver.createOpenAppIntent(packageName, user),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification n;
        // Same switch as in showAppNotification, but with one action, since the template or
        // restore step is done.
        if (Prefs.getPreferences().getBoolean("notify_new_app_switch", true)) {
            n = builder.setContentText(getLocalizedContext().getString(R.string.new_app_behavior_notification_tap_to_open))
                    .setContentIntent(openApp)
                    .addAction(new Notification.Action.Builder(Icon.createWithResource(this, R.drawable.ic_notification_action_detail_24dp),
                            getLocalizedContext().getString(R.string.new_app_behavior_notification_action_detail_settings),
                            appDetail).build())
                    .build();
        } else {
            n = builder.setContentText(getLocalizedContext().getString(R.string.new_app_behavior_notification_tap_to_set))
                    .setContentIntent(appDetail)
                    .addAction(new Notification.Action.Builder(Icon.createWithResource(this, R.drawable.ic_notification_action_open_24dp),
                            getLocalizedContext().getString(R.string.new_app_behavior_notification_action_open_app),
                            openApp).build())
                    .build();
        }
        notificationManager.notify(notificationId, n);
    }

    /** Sets the entries' modes on the package and gives back its ops as the system then holds them. */
    private static PackageOps applyModes(PackageInfo pi, List<? extends OpEntryCompat> entries) throws RemoteException {
        // Parallel arrays: entries with (op 10, mode 1) and (op 24, mode 0) give ops {10, 24} and
        // modes {1, 0}.
        int[] ops = new int[entries.size()];
        int[] modes = new int[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            ops[i] = entries.get(i).getOp();
            modes[i] = entries.get(i).getMode();
        }
        AppOpsUtils.setOpsMode(pi.applicationInfo.uid, pi.packageName, ops, modes);
        // Read back after setting, so the caller saves and emits the modes the system now holds.
        return AppOpsUtils.getPackageOps(pi.applicationInfo.uid, pi.packageName);
    }

    /** Adds a backup's templates after the ones kept. */
    private static void addTemplates(List<OpsTemplate> backupTemplates) {
        // No title check is made, so each backup template is appended as a new template after the
        // existing ones.
        List<Template> templates = new ArrayList<>(TemplateStore.getTemplates());
        for (OpsTemplate backupTemplate : backupTemplates) {
            Template template = new Template(backupTemplate.title);
            for (OpsTemplate.OpEntry entry : backupTemplate.opEntries) {
                // Each op entry is wrapped as a GroupOpEntry in its original order.
                template.getEntries().add(new Template.GroupOpEntry(entry));
            }
            templates.add(template);
        }
        // The combined list is saved in one call, existing templates first.
        TemplateStore.saveTemplates(templates);
    }
}
