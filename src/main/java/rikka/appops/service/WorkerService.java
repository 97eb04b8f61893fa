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
import android.os.UserHandle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import rikka.appops.AppOpsUtils;
import rikka.appops.BackupData;
import rikka.appops.BaseIntentService;
import rikka.appops.DebugUtils;
import rikka.appops.AppEntry;
import rikka.appops.NotificationHelper2;
import rikka.appops.NotificationUtils;
import rikka.appops.OpsController;
import rikka.appops.OpsStore;
import rikka.appops.Pair;
import rikka.appops.Prefs;
import rikka.appops.PackageUtils;
import rikka.appops.ResultCallback;
import rikka.appops.TemplateUtils;
import rikka.appops.UserUtils;
import rikka.appops.ViewUtils;
import rikka.appops.app.AppOpsManagerCompat;
import rikka.appops.appdetail.AppDetailActivity;
import rikka.appops.model.OpsTemplate;
import rikka.appops.receiver.OpenAppReceiver;

public class WorkerService extends BaseIntentService
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String ACTION_APP_INSTALLED = "rikka.appops.service.action.APP_INSTALLED";
    public static final String ACTION_APPLY_TEMPLATE = "rikka.appops.service.action.APPLY_TEMPLATE";
    public static final String EXTRA_PACKAGE_NAME = "rikka.appops.service.extra.PACKAGE_NAME";
    public static final String EXTRA_USER_HANDLE = "rikka.appops.service.extra.USER_HANDLE";
    public static final String EXTRA_PREFER_BACKUP = "rikka.appops.service.extra.PREFER_BACKUP";
    public static final String EXTRA_TEMPLATE_IF_NO_BACKUP = "rikka.appops.service.extra.TEMPLATE_IF_NO_BACKUP";

    public static final String ACTION_CREATE_BACKUP = "rikka.appops.service.action.CREATE_BACKUP";
    public static final String ACTION_RESTORE_BACKUP = "rikka.appops.service.action.ACTION_RESTORE_BACKUP";

    public static final String EXTRA_RESULT_RECEIVER = "rikka.appops.service.extra.RESULT_RECEIVER";

    /**
     * setPackage restricts the intent to the "rikka.appops" package, in addition to naming the
     * component.
     */
    public static Intent createAppInstalledIntent(Context context, String packageName, UserHandle userHandle) {
        return new Intent(context, WorkerService.class)
                .setPackage("rikka.appops")
                .setAction(ACTION_APP_INSTALLED)
                .putExtra(EXTRA_PACKAGE_NAME, packageName)
                .putExtra(EXTRA_USER_HANDLE, userHandle);
    }

    public static Intent createBackupIntent(Context context, ResultCallback resultCallback) {
        return new Intent(context, WorkerService.class)
                .setPackage("rikka.appops")
                .setAction(ACTION_CREATE_BACKUP)
                .putExtra(EXTRA_RESULT_RECEIVER, resultCallback);
    }

    public static Intent createRestoreBackupIntent(Context context, ResultCallback resultCallback) {
        return new Intent(context, WorkerService.class)
                .setPackage("rikka.appops")
                .setAction(ACTION_RESTORE_BACKUP)
                .putExtra(EXTRA_RESULT_RECEIVER, resultCallback);
    }

    public NotificationManager notificationManager;

    public Context context;

    public WorkerService() {
        super("WorkService");
    }

    /**
     * The stored locale is applied before super.attachBaseContext. This makes the service's
     * resources resolve strings in the language chosen in the preferences rather than the
     * system's.
     */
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
        Prefs.getPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Prefs.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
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
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // On failure the intent is dropped, not retried.
            if (failed) {
                Log.e("WorkerService", "check failed, working mode is " + Prefs.getWorkingMode());
                return;
            }
        }
        switch (intent.getAction()) {
            case ACTION_APP_INSTALLED: {
                String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
                UserHandle userHandle = intent.getParcelableExtra(EXTRA_USER_HANDLE);
                int userId = UserUtils.getUserId(userHandle);
                boolean autoApply = Prefs.isAutoApply();
                boolean showNotification = Prefs.isShowNotification();
                boolean ongoingNotification = Prefs.isOngoingNotification();
                // Nothing happens unless notifications can be posted and at least one of the three
                // preferences is on; this holds even for auto-apply.
                if (ViewUtils.canNotificationPosted() && (autoApply || ongoingNotification || showNotification)) {
                    // Only the ongoing-notification preference is set here, so no ops are applied.
                    // The app notification is posted only if the package info is found and
                    // checkPackage returns null; any lookup failure drops the event silently.
                    if (!autoApply && !showNotification) {
                        try {
                            PackageInfo pi = AppOpsUtils.getPackageInfo(packageName, 0,
                                    UserUtils.getUserId(userHandle));
                            if (pi != null && PackageUtils.checkPackage(pi) != null) {
                                return;
                            }
                        } catch (Throwable e) {
                            return;
                        }

                        showAppNotification(packageName, userHandle);
                    } else {
                        // showNotification is passed as the restore flag and autoApply as the
                        // template flag. A saved backup is only looked for when notifications are
                        // on, and a template is only a fallback when auto-apply is on.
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
                applyTemplate(packageName, userHandle, preferBackup, templateIfNoBackup);
                break;
            }
            case ACTION_CREATE_BACKUP: {
                ResultCallback resultCallback = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
                // Without a callback the backup cannot be returned, so nothing is done, not even
                // the progress notification.
                if (resultCallback == null) {
                    return;
                }
                ViewUtils.prepareProgressNotification(this, true);
                // The first update shows 0/100 because the entry count is unknown until
                // getAppEntries returns; it is replaced by 0/count below. Every progress
                // notification here and in restore uses id 466304501, so each update replaces the
                // previous one.
                notificationManager.notify(466304501, ViewUtils.createProgressNotification(0, 100));
                List<AppEntry> appEntries;
                try {
                    appEntries = ViewUtils.getAppEntries(this);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return;
                }
                notificationManager.notify(466304501, ViewUtils.createProgressNotification(0, appEntries.size()));
                int current = 0;
                BackupData backupData = new BackupData();
                backupData.ops = Arrays.asList(AppOpsManagerCompat.SUPPORTED_OPS);
                backupData.appOps = new ArrayList<>();
                backupData.labels = new ArrayList<>();
                backupData.templates = new ArrayList<>();
                backupData.templates.addAll(TemplateUtils.getTemplates());
                int count = appEntries.size();
                for (AppEntry appEntry: appEntries) {
                    current++;
                    notificationManager.notify(466304501, ViewUtils.createProgressNotification(current, count));
                    Bundle progress = new Bundle();
                    progress.putInt("current", current);
                    progress.putInt("count", count);
                    // 10001 carries per-item progress in "current" and "count"; 10002 signals
                    // completion.
                    resultCallback.send(10001, progress);

                    AppOpsManagerCompat.PackageOps packageOps;
                    try {
                        packageOps = AppOpsUtils.getPackageOps(appEntry.uid, appEntry.userId);
                    } catch (Exception e) {
                        Log.wtf("WorkerService", appEntry.packageName + " " + appEntry.userId);
                        DebugUtils.reportError(e);
                        continue;
                    }
                    ViewUtils.sortOpEntries(packageOps.opEntries);
                    // Iterate over a copy because entries are removed from packageOps.opEntries
                    // inside the loop; removing from the list being iterated would throw
                    // ConcurrentModificationException.
                    List<AppOpsManagerCompat.OpEntry> opEntries = new ArrayList<>(packageOps.opEntries);
                    for (AppOpsManagerCompat.OpEntry opEntry: opEntries) {
                        int mode = opEntry.mode;
                        int defaultMode = AppOpsManagerCompat.getModeForOp(opEntry.op);
                        // An entry is kept only when its mode differs from the op's default and
                        // that default is not IGNORED_MODE. Entries at their default, and every op
                        // whose default is IGNORED_MODE, are left out of the backup.
                        if (defaultMode != mode && defaultMode != AppOpsManagerCompat.IGNORED_MODE) {
                            continue;
                        }
                        packageOps.opEntries.remove(opEntry);
                    }
                    // Packages with nothing left after filtering are skipped entirely, so appOps
                    // and labels stay the same length and index-aligned.
                    if (packageOps.opEntries.isEmpty()) {
                        continue;
                    }
                    packageOps.opEntries.toString();
                    backupData.appOps.add(packageOps);
                    backupData.labels.add(appEntry.label);
                }
                // The backup is handed over in memory through the shared-object map. The
                // "filename" extra sent with 10002 carries the same "backup" key it is stored
                // under.
                ViewUtils.getSharedObjects().put("backup", backupData);
                Bundle result = new Bundle();
                result.putString("filename", "backup");
                resultCallback.send(10002, result);
                notificationManager.cancel(466304501);
                break;
            }
            case ACTION_RESTORE_BACKUP: {
                ResultCallback resultCallback = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
                BackupData backupData;
                try {
                    // The "restore" entry is removed as soon as it is read, so each handed-over
                    // backup is consumed once. A missing entry, or an object of another type, ends
                    // the intent.
                    backupData = (BackupData) ViewUtils.getSharedObjects().get("restore");
                    ViewUtils.getSharedObjects().remove("restore");
                    if (backupData == null) {
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
                // Templates from the backup are added before any ops are restored.
                if (backupData.templates != null && !backupData.templates.isEmpty()) {
                    TemplateUtils.addTemplates(backupData.templates);
                }
                ViewUtils.prepareProgressNotification(this, true);
                notificationManager.notify(466304501, ViewUtils.createProgressNotification(0, 100));
                List<Pair<AppOpsManagerCompat.PackageOps, List<Integer>>> list = new ArrayList<>();
                for (AppOpsManagerCompat.PackageOps packageOps: backupData.appOps) {
                    Pair<AppOpsManagerCompat.PackageOps, List<Integer>> apps
                            = new Pair<>(packageOps, new ArrayList<>());
                    // A package is restored once for every user whose list in userPackages
                    // contains its name. Packages found in no user's list are skipped.
                    for (Pair<Integer, List<String>> users: backupData.userPackages) {
                        if (users.second.contains(packageOps.packageName)) {
                            apps.second.add(users.first);
                        }
                    }
                    if (apps.second.isEmpty()) {
                        continue;
                    }
                    list.add(apps);
                }

                int current = 0;
                int count = list.size();
                for (Pair<AppOpsManagerCompat.PackageOps, List<Integer>> apps: list) {
                    AppOpsManagerCompat.PackageOps packageOps = apps.first;
                    for (int userId: apps.second) {
                        String packageName = packageOps.packageName;
                        packageOps.opEntries.toString();
                        current++;
                        notificationManager.notify(466304501, ViewUtils.createProgressNotification(current, count));
                        Bundle progress = new Bundle();
                        progress.putInt("current", current);
                        progress.putInt("count", count);
                        resultCallback.send(10001, progress);
                        // ops and mode are parallel arrays: mode[i] is the mode for ops[i].
                        int[] ops = new int[packageOps.opEntries.size()];
                        int[] mode = new int[packageOps.opEntries.size()];
                        for (int i = 0; i < packageOps.opEntries.size(); i++) {
                            AppOpsManagerCompat.OpEntry opEntry = packageOps.opEntries.get(i);
                            ops[i] = opEntry.op;
                            mode[i] = opEntry.mode;
                        }

                        try {
                            // The uid is looked up per user because the same package has a
                            // different uid in each user. Any failure, such as the package not
                            // being installed for that user, skips only this user and package.
                            int uid = AppOpsUtils.packageManager.getPackageUid(packageOps.packageName, 0, userId);
                            AppOpsUtils.setOpsMode(uid, packageOps.packageName, ops, mode);
                        } catch (Throwable e) {
                            // ignore
                        }
                    }
                }
                resultCallback.send(10002, new Bundle());
                notificationManager.cancel(466304501);
                break;
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Only the "language" key matters. It rebuilds the context returned by
        // getLocalizedContext, so later notifications use the new locale without recreating the
        // service.
        if (key.equals("language")) {
            Locale locale = Prefs.getLocale();
            Configuration configuration = getResources().getConfiguration();
            configuration.setLocale(locale);
            context = createConfigurationContext(configuration);
        }
    }

    /**
     * Falls back to the service itself until the language preference changes while the service is
     * alive. The service's own context already carries the locale set in attachBaseContext.
     */
    public Context getLocalizedContext() {
        return context != null ? context : this;
    }

    public final void showAppNotification(String packageName, UserHandle user) {
        // backup is true when OpsStore holds saved ops for the package. It picks the action label
        // and becomes EXTRA_PREFER_BACKUP. EXTRA_TEMPLATE_IF_NO_BACKUP is always true, so the
        // action falls back to the selected template.
        boolean backup = OpsStore.getOpsOf(packageName) != null;

        int notificationId = NotificationHelper2.getNotificationId(packageName, user);
        Notification.Builder builder = NotificationUtils.createNotificationBuilder(this,
                packageName, user, 2131755237, Prefs.isBigNotification());
        // Notification channels exist only from API 26.
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId("new_app");
        }

        // All three PendingIntents use notificationId as request code with FLAG_UPDATE_CURRENT.
        // Each package and user gets its own set, and reposting refreshes their extras. Sharing a
        // request code does not make them collide, because activity, broadcast and service
        // PendingIntents are kept apart.
        PendingIntent appDetail = PendingIntent.getActivity(this,
                notificationId,
                AppDetailActivity.createIntent(this, packageName, user),
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent openApp = PendingIntent.getBroadcast(this,
                notificationId,
                OpenAppReceiver.createOpenAppIntent(packageName, user),
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent restoreBackup = PendingIntent.getService(this,
                notificationId,
                new Intent(this, WorkerService.class)
                        .setPackage("rikka.appops")
                        .setAction(ACTION_APPLY_TEMPLATE)
                        .putExtra(EXTRA_PACKAGE_NAME, packageName)
                        .putExtra(EXTRA_USER_HANDLE, user)
                        .putExtra(EXTRA_PREFER_BACKUP, backup)
                        .putExtra(EXTRA_TEMPLATE_IF_NO_BACKUP, true),
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification n;
        // Compact layout: a tap opens the app, with restore and detail actions. Full layout: a tap
        // opens the detail screen, with open and restore actions.
        if (Prefs.isCompactNotification()) {
            n = builder.setContentText(getLocalizedContext().getString(2131755250))
                    .setContentIntent(openApp)
                    .addAction(new Notification.Action.Builder(Icon.createWithResource(this, 2131230844),
                            getLocalizedContext().getString(backup ? 2131755244 : 2131755038),
                            restoreBackup).build())
                    .addAction(new Notification.Action.Builder(Icon.createWithResource(this, 2131230842),
                            getLocalizedContext().getString(2131755235),
                            appDetail).build())
                    .build();
        } else {
            n = builder.setContentText(getLocalizedContext().getString(2131755251))
                    .setContentIntent(appDetail)
                    .addAction(new Notification.Action.Builder(Icon.createWithResource(this, 2131230843),
                            getLocalizedContext().getString(2131755236),
                            openApp).build())
                    .addAction(new Notification.Action.Builder(Icon.createWithResource(this, 2131230844),
                            getLocalizedContext().getString(backup ? 2131755244 : 2131755038),
                            restoreBackup).build())
                    .build();
        }
        notificationManager.notify(notificationId, n);
    }

    /**
     * Returns without any notification if the package info cannot be read or checkPackage returns
     * a Throwable.
     */
    public final void applyTemplate(String packageName, UserHandle user, boolean restore, boolean template) {
        boolean ongoing = Prefs.isOngoingNotification();

        PackageInfo pi = null;
        try {
            pi = AppOpsUtils.getPackageInfo(packageName,
                    PackageManager.GET_PERMISSIONS,
                    UserUtils.getUserId(user));
        } catch (Throwable e) {
            // ignore
        }
        if (pi == null) {
            return;
        }
        Throwable throwable = PackageUtils.checkPackage(pi);
        if (throwable != null) {
            return;
        }

        int notificationId = NotificationHelper2.getNotificationId(packageName, user);
        Notification.Builder builder = NotificationUtils.createNotificationBuilder(this,
                packageName, user, 2131755237, false);
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId("work_service");
        }
        // From API 26 the channel decides priority, so PRIORITY_MIN is set only on older releases.
        if (ongoing) {
            if (Build.VERSION.SDK_INT < 26) {
                builder.setPriority(Notification.PRIORITY_MIN);
            }
            builder.setOngoing(true);
        }

        boolean restoreBackup = false;
        boolean applyTemplate = false;
        TemplateUtils.Result result;
        try {
            List<AppOpsManagerCompat.OpEntry> backupEntries = null;
            OpsTemplate selectedTemplate = null;
            // A saved backup takes precedence. The selected template is looked up only when no
            // backup entries were found and template is true. An index of -1 means no template is
            // selected.
            if (restore) {
                backupEntries = OpsStore.getOpsOf(pi.packageName);
            }
            if (backupEntries == null && template) {
                List<OpsTemplate> templates = TemplateUtils.getTemplates();
                int selectedIndex = TemplateUtils.getSelectedTemplateIndex();
                if (!templates.isEmpty() && selectedIndex != -1) {
                    selectedTemplate = templates.get(selectedIndex);
                }
            }

            if (backupEntries != null) {
                restoreBackup = true;
                // With ongoing on, a progress notification is posted before the ops change. It is
                // later replaced under the same id.
                if (ongoing) {
                    builder.setContentText(getLocalizedContext().getString(2131755247));
                    notificationManager.notify(notificationId, builder.build());
                }
                backupEntries.toString();
                try {
                    result = TemplateUtils.applyBackup(pi, backupEntries);
                    if (result.appOps != null) {
                        // The applied result is written to OpsStore before OpsController applies
                        // it below.
                        OpsStore.setUidMode(result.appOps.packageName, result.appOps.opEntries);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    DebugUtils.reportError(e);
                    result = null;
                }
            } else if (selectedTemplate != null) {
                applyTemplate = true;
                if (ongoing) {
                    builder.setContentText(getLocalizedContext().getString(2131755240));
                    notificationManager.notify(notificationId, builder.build());
                }
                try {
                    result = TemplateUtils.applyTemplate(pi, selectedTemplate);
                    if (result.appOps != null) {
                        OpsStore.setUidMode(result.appOps.packageName, result.appOps.opEntries);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    DebugUtils.reportError(e);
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
            // module is null only when the Throwable came before a backup or template was chosen.
            // That case ends silently, with no report and no notification.
            if (module != null) {
                Log.w("WorkerService", module + ": " + packageName, e);
                DebugUtils.reportError(e);
            } else {
                return;
            }

            // The error notification moves to the "new_app" channel, or to default priority before
            // API 26. It is no longer ongoing, so the user can dismiss it.
            NotificationUtils.applyStyle(builder, Prefs.isBigNotification());
            if (Build.VERSION.SDK_INT >= 26) {
                builder.setChannelId("new_app");
            } else {
                builder.setPriority(Notification.PRIORITY_DEFAULT);
            }
            builder.setOngoing(false)
                    .setContentTitle(getLocalizedContext().getString(restoreBackup ? 2131755245 : 2131755239))
                    .setStyle(new Notification.BigTextStyle()
                            .bigText(e.getMessage())
                            .setBigContentTitle(getLocalizedContext().getString(applyTemplate ? 2131755239 : 2131755245)));
            notificationManager.notify(notificationId, builder.build());
            return;
        }

        // Nothing was applied. With ongoing on, the progress notification is replaced by the
        // regular app notification, which uses the same id.
        if (result == null) {
            if (ongoing) {
                showAppNotification(packageName, user);
            }
            return;
        }

        if (result.appOps != null) {
            OpsController.INSTANCE.getController(result.appOps.packageName, result.appOps.uid).apply(result.appOps);
        }

        // Without the ongoing preference, success posts nothing.
        if (!ongoing) {
            return;
        }

        NotificationUtils.applyStyle(builder, Prefs.isBigNotification());
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId("new_app");
        } else {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        builder.setOngoing(false)
                .setContentTitle(getLocalizedContext().getString(applyTemplate ? 2131755238
                        : 2131755246, pi.applicationInfo.loadLabel(getPackageManager())));
        PendingIntent appDetail = PendingIntent.getActivity(this,
                packageName.hashCode(),
                AppDetailActivity.createIntent(this, packageName, user),
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent openApp = PendingIntent.getBroadcast(this,
                packageName.hashCode(),
                OpenAppReceiver.createOpenAppIntent(packageName, user),
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification n;
        if (Prefs.isCompactNotification()) {
            n = builder.setContentText(getLocalizedContext().getString(2131755250))
                    .setContentIntent(openApp)
                    .addAction(new Notification.Action.Builder(Icon.createWithResource(this, 2131230842),
                            getLocalizedContext().getString(2131755235),
                            appDetail).build())
                    .build();
        } else {
            n = builder.setContentText(getLocalizedContext().getString(2131755251))
                    .setContentIntent(appDetail)
                    .addAction(new Notification.Action.Builder(Icon.createWithResource(this, 2131230843),
                            getLocalizedContext().getString(2131755236),
                            openApp).build())
                    .build();
        }
        notificationManager.notify(notificationId, n);
    }
}
