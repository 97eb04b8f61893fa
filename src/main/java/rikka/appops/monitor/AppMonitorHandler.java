/*
 * Reacts to a package event for one user by restoring a stored op backup or applying the default
 * template to the new app, and reports the outcome in a per-package notification. onPackageEvent
 * reads the static toggles and either runs notifyNewApp or, when only ongoingNotify is set, posts
 * the choices notification from showBackupNotification. notifyNewApp reads the package, leaves
 * alone any package PackageChecks gives a reason for, and prefers a backup over the template. It
 * hands the work to applyOpEntries or applyTemplate, which report and rethrow errors. Every
 * notification for a package and user shares one id, so each later post replaces the earlier one.
 */
package rikka.appops.monitor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.UserHandle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import rikka.appops.Pair2;

import rikka.appops.R;
import rikka.appops.PackageChecks;
import rikka.appops.app.OpEntryCompat;
import rikka.appops.appdetail.AppDetailActivity;
import rikka.appops.PackageOpsLiveData;
import rikka.appops.ConfigurationContextHolder;
import rikka.appops.InstanceCache;
import rikka.appops.NotificationHelper2;
import rikka.appops.ViewUtils;
import rikka.appops.TemplateStore;
import rikka.appops.receiver.ActionsReceiver;
import rikka.appops.Template;
import rikka.appops.ErrorReporter;
import rikka.appops.UserHandles;
import rikka.appops.Prefs;
import rikka.appops.ActivityUtils;

/**
 * Holds no state beyond the public static toggles; every method is static and posts through the
 * shared NotificationManager.
 */
public final class AppMonitorHandler {

    private static final String TAG = "AppMonitorHandler";

    // Lazily resolves the system NotificationManager
    public static final Lazy notificationManagerHolder = LazyKt.lazy(NotificationManagerProvider.INSTANCE);

    /**
     * When true, onPackageEvent lets notifyNewApp fall back to the default template if no backup
     * is used.
     */
    public static boolean templateEnabled;

    /**
     * When true, onPackageEvent runs notifyNewApp with restore set, so a stored backup is looked
     * up first.
     */
    public static boolean notifyNewAppEnabled;
    public static boolean autoRecoveryEnabled;
    /**
     * When true, progress and result notices are posted; when false, a successful restore or
     * template application posts nothing, and only failures are shown.
     */
    public static boolean ongoingNotify;

    /**
     * The first call runs NotificationManagerProvider through the Lazy, and later calls return the
     * same manager.
     */
    public static NotificationManager getNotificationManager() {
        return (NotificationManager) notificationManagerHolder.getValue();
    }

    /**
     * restore asks for the stored backup to be looked up, and template allows the default template
     * as a fallback when no backup is found. The method returns with no notification when the
     * package can't be read, when PackageChecks gives a skip reason, or when something fails
     * before any restore or template step starts.
     */
    public static void notifyNewApp(
        String packageName, UserHandle userHandle, boolean restore, boolean template) {
        int userId = UserHandles.getUserId(userHandle);

        PackageInfo pi;
        try {
            // GET_PERMISSIONS fills requestedPermissions, which both apply paths pass on.
            pi = ViewUtils.getPackageInfo(PackageManager.GET_PERMISSIONS, userId, packageName);
            if (pi == null) {
                Log.e(TAG, "Failed to get package info for " + packageName + " " + userHandle);
            }
        } catch (Throwable tr) {
            Log.e(TAG, "Failed to get package info for " + packageName + " " + userHandle, tr);
            return;
        }

        // A null result was only logged above, so stop here without notifying.
        if (pi == null) {
            return;
        }

        // Any non-null reason means the package is left alone.
        String name = PackageChecks.getSkipReason(pi);
        if (name != null) {
            return;
        }

        // Every post in this call and in showBackupNotification uses this id, so the progress
        // notice is replaced by the result.
        int id = NotificationHelper2.getNotificationId(packageName, userHandle);
        Notification.Builder builder
            = NotificationHelper2.createBuilder(ConfigurationContextHolder.INSTANCE.getLightContext(), packageName, userHandle, false);

        // Notification channels exist only from Android O; older versions use priority instead, as
        // in the ongoing branch below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("new_app");
        }

        // In ongoing mode a sticky progress notice shows while the work runs; before O it gets
        // minimum priority.
        if (ongoingNotify) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder.setPriority(Notification.PRIORITY_MIN);
            }
            builder.setOngoing(true);
        }

        // restoring and applyingTemplate are set before the work starts, so the catch block can
        // tell which step threw even though applied was never set.
        boolean applied = false;
        boolean restoreSucceed = false;
        boolean applyFailed = false;
        boolean restoring = false;
        boolean applyingTemplate = false;

        List backup = null;
        Throwable failedThrowable = null;
        Template appliedTemplate = null;
        try {
            if (restore) {
                // A non-null backup takes precedence over the template chosen below.
                backup = ActivityUtils.getApp().getDatabase().getHelpEntityDao().getPackageOps(userId, pi.packageName);
            }

            // Example: restore=true finds no backup, template=true, there are 3 templates and the
            // default index is 1, so templates.get(1) is applied. A default index of -1 or an
            // empty list leaves nothing to apply.
            if (backup == null && template) {
                List<Template> templates = TemplateStore.getTemplates();
                int defaultIndex = TemplateStore.getDefaultTemplateIndex();

                if (!templates.isEmpty() && defaultIndex != -1) {
                    appliedTemplate = templates.get(defaultIndex);
                }
            }

            if (backup != null) {
                restoring = true;

                if (ongoingNotify) {
                    builder.setContentText(
                        ConfigurationContextHolder.INSTANCE.getLightContext()
                            .getString(R.string.backup_notification_restoring));
                    // Posted before the work starts, so the restoring state is visible while
                    // applyOpEntries runs.
                    getNotificationManager().notify(id, builder.build());
                }

                applyOpEntries(pi, backup);
                applied = true;
                restoreSucceed = true;
            } else if (appliedTemplate != null) {
                applyingTemplate = true;
                if (ongoingNotify) {
                    builder.setContentText(
                        ConfigurationContextHolder.INSTANCE.getLightContext()
                            .getString(R.string.new_app_behavior_notification_applying_template));
                    getNotificationManager().notify(id, builder.build());
                }

                applyTemplate(pi, appliedTemplate);
                applied = true;
            }
        } catch (Throwable tr) {
            // Only failures inside a restore or a template application are reported and shown. An
            // earlier failure, for example in the backup query, ends the call quietly.
            if (restoring) {
                Log.w(TAG, "restore backup: " + packageName, tr);
                ErrorReporter.report(tr);
            } else if (applyingTemplate) {
                Log.w(TAG, "apply template: " + packageName, tr);
                ErrorReporter.report(tr);
            } else {
                // Failed before anything was applied: give up silently
                return;
            }

            applyFailed = true;
            failedThrowable = tr;
        }

        // Success is shown only in ongoing mode, where it replaces the progress notice; otherwise
        // nothing was posted before and nothing is posted now.
        if (applied) {
            if (!ongoingNotify) {
                return;
            }

            // The finished notice becomes dismissible and, before O, goes back to default priority
            // from the minimum used while it was ongoing.
            NotificationHelper2.markFinished(builder, true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("new_app");
            } else {
                builder.setPriority(Notification.PRIORITY_DEFAULT);
            }
            // restoreSucceed selects the restored title; the only other way to get here is a
            // finished template application.
            builder.setOngoing(false)
                .setContentTitle(
                    restoreSucceed
                        ? ConfigurationContextHolder.INSTANCE.getLightContext()
                        .getString(R.string.backup_notification_restored,
                            pi.applicationInfo.loadLabel(
                                ConfigurationContextHolder.INSTANCE.getLightContext().getPackageManager()))
                        : ConfigurationContextHolder.INSTANCE.getLightContext().getString(
                            R.string.new_app_behavior_notification_applied_template,
                            pi.applicationInfo.loadLabel(ConfigurationContextHolder.INSTANCE.getLightContext().getPackageManager())));

            // Both PendingIntents share one request code; one is an activity intent and the other
            // a broadcast, so they never match each other.
            PendingIntent detailIntent = PendingIntent.getActivity(
                ConfigurationContextHolder.INSTANCE.getLightContext(),
                Objects.hash(packageName, userHandle),
                AppDetailActivity.IntentFactory.createIntent(ConfigurationContextHolder.INSTANCE.getLightContext(), packageName, userHandle),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            PendingIntent openAppIntent = PendingIntent.getBroadcast(
                ConfigurationContextHolder.INSTANCE.getLightContext(),
                Objects.hash(packageName, userHandle),
                ActionsReceiver.OpenAppIntentFactory.createOpenAppIntent(packageName, userHandle),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            // The preference defaults to true: a tap then opens the app and the action opens
            // details. When false, the two are swapped.
            boolean tapToSet = Prefs.getPreferences().getBoolean("notify_new_app_switch", true);

            Notification notification;
            if (tapToSet) {
                notification = builder
                    .setContentText(ConfigurationContextHolder.INSTANCE.getLightContext()
                        .getString(R.string.new_app_behavior_notification_tap_to_open))
                    .setContentIntent(openAppIntent)
                    .addAction(new Notification.Action.Builder(
                        Icon.createWithResource(ConfigurationContextHolder.INSTANCE.getLightContext(), R.drawable.ic_notification_action_detail_24dp),
                        ConfigurationContextHolder.INSTANCE.getLightContext().getString(R.string.new_app_behavior_notification_action_detail_settings),
                        detailIntent).build())
                    .build();
            } else {
                notification = builder
                    .setContentText(ConfigurationContextHolder.INSTANCE.getLightContext().getString(R.string.new_app_behavior_notification_tap_to_set))
                    .setContentIntent(detailIntent)
                    .addAction(new Notification.Action.Builder(
                        Icon.createWithResource(ConfigurationContextHolder.INSTANCE.getLightContext(), R.drawable.ic_notification_action_open_24dp),
                        ConfigurationContextHolder.INSTANCE.getLightContext().getString(R.string.new_app_behavior_notification_action_open_app),
                        openAppIntent).build())
                    .build();
            }

            getNotificationManager().notify(id, notification);
        } else if (applyFailed) {
            // A failure is shown whatever ongoingNotify says, with the exception message as the
            // expanded text.
            NotificationHelper2.markFinished(builder, true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("new_app");
            } else {
                builder.setPriority(Notification.PRIORITY_DEFAULT);
            }
            // restoring tells a failed restore apart from a failed template application in both
            // the collapsed and the expanded title.
            builder.setOngoing(false)
                .setContentTitle(restoring
                    ? ConfigurationContextHolder.INSTANCE.getLightContext()
                    .getString(R.string.backup_notification_restore_failed)
                    : ConfigurationContextHolder.INSTANCE.getLightContext()
                        .getString(R.string.new_app_behavior_notification_apply_template_failed))
                .setStyle(new Notification.BigTextStyle()
                    .bigText(failedThrowable.getMessage())
                    .setBigContentTitle(restoring
                        ? ConfigurationContextHolder.INSTANCE.getLightContext()
                        .getString(R.string.backup_notification_restore_failed)
                        : ConfigurationContextHolder.INSTANCE.getLightContext()
                            .getString(R.string.new_app_behavior_notification_apply_template_failed)));

            getNotificationManager().notify(id, builder.build());
        } else if (ongoingNotify) {
            // Nothing to restore or apply: offer the choices instead
            showBackupNotification(packageName, userHandle);
        }
    }

    /**
     * Offers to restore a backup or apply a template, along with detail and open-app actions, for
     * the package and user. The label of the apply action and the PREFER_BACKUP extra both depend
     * on whether the database holds any ops for the package.
     */
    public static void showBackupNotification(String packageName, UserHandle userHandle) {
        int userId = UserHandles.getUserId(userHandle);
        List backups = ActivityUtils.getApp().getDatabase().getHelpEntityDao().getOps(userId, packageName);

        boolean hasBackup = !backups.isEmpty();

        Notification.Builder builder
            = NotificationHelper2.createBuilder(ConfigurationContextHolder.INSTANCE.getLightContext(), packageName, userHandle, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("new_app");
        }

        // Each id is mixed into its request code, which keeps the three request codes distinct for
        // the same package and user under FLAG_UPDATE_CURRENT.
        int detailId = 0;
        int openId = 1;
        int applyId = 2;
        PendingIntent detailIntent = PendingIntent.getActivity(ConfigurationContextHolder.INSTANCE.getLightContext(), Objects.hash(packageName, userHandle, detailId),
            AppDetailActivity.IntentFactory.createIntent(ConfigurationContextHolder.INSTANCE.getLightContext(), packageName, userHandle), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent openAppIntent = PendingIntent.getBroadcast(ConfigurationContextHolder.INSTANCE.getLightContext(), Objects.hash(packageName, userHandle, openId),
            ActionsReceiver.OpenAppIntentFactory.createOpenAppIntent(packageName, userHandle),
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // The intent is sent to ActionsReceiver by explicit class name. PREFER_BACKUP carries
        // hasBackup, and TEMPLATE_IF_NO_BACKUP is always true.
        PendingIntent applyOrResumeIntent = PendingIntent.getBroadcast(ConfigurationContextHolder.INSTANCE.getLightContext(),
            Objects.hash(packageName, userHandle, applyId),
            new Intent("rikka.appops.intent.action.APPLY_TEMPLATE")
                .setClassName(ActivityUtils.getApp(), ActionsReceiver.class.getName())
                .putExtra("rikka.appops.intent.extra.PACKAGE_NAME", packageName)
                .putExtra("rikka.appops.intent.extra.USER_HANDLE", userHandle)
                .putExtra("rikka.appops.service.extra.PREFER_BACKUP", hasBackup)
                .putExtra("rikka.appops.service.extra.TEMPLATE_IF_NO_BACKUP", true),
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // This is the same preference as in notifyNewApp: true makes a tap open the app, false
        // makes it open details. The apply or restore action appears in both layouts.
        boolean notifyNewAppSwitch = Prefs.getPreferences().getBoolean("notify_new_app_switch", true);

        Notification notification;
        if (notifyNewAppSwitch) {
            notification = builder
                .setContentText(ConfigurationContextHolder.INSTANCE.getLightContext().getString(R.string.new_app_behavior_notification_tap_to_open))
                .setContentIntent(openAppIntent)
                .addAction(new Notification.Action.Builder(
                    Icon.createWithResource(ConfigurationContextHolder.INSTANCE.getLightContext(), R.drawable.ic_notification_action_template_24dp),
                    ConfigurationContextHolder.INSTANCE.getLightContext().getString(!hasBackup ? R.string.menu_apply_template
                        : R.string.new_app_behavior_notification_action_restore_backup),
                    applyOrResumeIntent).build())
                .addAction(new Notification.Action.Builder(
                    Icon.createWithResource(ConfigurationContextHolder.INSTANCE.getLightContext(), R.drawable.ic_notification_action_detail_24dp),
                    ConfigurationContextHolder.INSTANCE.getLightContext().getString(R.string.new_app_behavior_notification_action_detail_settings),
                    detailIntent).build())
                .build();
        } else {
            notification = builder
                .setContentText(ConfigurationContextHolder.INSTANCE.getLightContext().getString(R.string.new_app_behavior_notification_tap_to_set))
                .setContentIntent(detailIntent)
                .addAction(new Notification.Action.Builder(
                    Icon.createWithResource(ConfigurationContextHolder.INSTANCE.getLightContext(), R.drawable.ic_notification_action_open_24dp),
                    ConfigurationContextHolder.INSTANCE.getLightContext().getString(R.string.new_app_behavior_notification_action_open_app),
                    openAppIntent).build())
                .addAction(new Notification.Action.Builder(
                    Icon.createWithResource(ConfigurationContextHolder.INSTANCE.getLightContext(), R.drawable.ic_notification_action_template_24dp),
                    ConfigurationContextHolder.INSTANCE.getLightContext().getString(!hasBackup ? R.string.menu_apply_template
                        : R.string.new_app_behavior_notification_action_restore_backup),
                    applyOrResumeIntent).build())
                .build();
        }

        // Uses the same id as notifyNewApp, so it replaces any notice already shown for this
        // package and user.
        getNotificationManager().notify(NotificationHelper2.getNotificationId(packageName, userHandle), notification);
    }

    /**
     * Turns each entry into an (op, mode) pair, keeping list order, and passes the pairs to
     * launchUpdate. Errors are printed and reported here, then rethrown.
     */
    public static void applyOpEntries(PackageInfo pi, List<OpEntryCompat> entries) {
        try {
            List<Pair2<Integer, Integer>> rule = new ArrayList<>();

            // count is read once, so entries must not change size during the loop.
            for (int i = 0, count = entries.size(); i < count; ++i) {
                OpEntryCompat data = entries.get(i);
                rule.add(new Pair2<>(data.getOp(), data.getMode()));
            }

            String packageName = pi.packageName;
            // The uid also gives the user id passed below as uid / 100000; for example, uid
            // 1010123 gives user 10.
            int uid = pi.applicationInfo.uid;

            // The instance is taken from the cache, keyed by uid and package name.
            PackageOpsLiveData.Companion.launchUpdate(InstanceCache.INSTANCE.getOrCreate(uid, packageName), rule,
                uid / 100000, pi.requestedPermissions, false);
        } catch (Throwable tr) {
            tr.printStackTrace();
            ErrorReporter.report(tr);
            throw asUnchecked(tr);
        }
    }

    /**
     * Lets callers write throw asUnchecked(tr) for any Throwable. An Error is thrown from here
     * directly, a RuntimeException is returned unchanged, and anything else, such as an
     * IOException, is wrapped as the cause of a new RuntimeException.
     */
    private static RuntimeException asUnchecked(Throwable tr) {
        if (tr instanceof Error) {
            throw (Error) tr;
        }
        return tr instanceof RuntimeException ? (RuntimeException) tr : new RuntimeException(tr);
    }

    /**
     * Example: with templateEnabled=false, notifyNewAppEnabled=false and ongoingNotify=true,
     * notifyNewApp is skipped and only the choices are shown. With all three false, nothing
     * happens.
     */
    public static void onPackageEvent(String packageName, UserHandle userHandle) {
        if (!templateEnabled && !ongoingNotify && !notifyNewAppEnabled) {
            return;
        }

        if (templateEnabled || notifyNewAppEnabled) {
            // notifyNewAppEnabled serves as the restore flag and templateEnabled as the template
            // flag.
            notifyNewApp(packageName, userHandle, notifyNewAppEnabled, templateEnabled);
        } else {
            PackageInfo pi;
            try {
                // Flags 0 are enough because only the skip check uses the package info here. A
                // null result is logged and the call still goes on to the notification.
                pi = ViewUtils.getPackageInfo(0,
                    UserHandles.getUserId(userHandle), packageName);
                if (pi == null) {
                    Log.e(TAG, "Failed to get package info for " + packageName + " " + userHandle);
                } else {
                    String name = PackageChecks.getSkipReason(pi);
                    if (name != null) {
                        return;
                    }
                }
            } catch (Throwable tr) {
                Log.e(TAG, "Failed to get package info for " + packageName + " " + userHandle, tr);
                return;
            }

            showBackupNotification(packageName, userHandle);
        }
    }

    /**
     * The template goes to the app's ops by its uid, with its target SDK (the modes are read the
     * way that SDK sees them). Errors are printed and reported, then rethrown.
     */
    public static void applyTemplate(PackageInfo pi, Template template) {
        String packageName = pi.packageName;

        try {
            // This is the same InstanceCache lookup by uid and package name as in applyOpEntries.
            int uid = pi.applicationInfo.uid;
            InstanceCache.INSTANCE.getOrCreate(uid, packageName)
                .applyTemplate(template, pi.applicationInfo.targetSdkVersion, pi.requestedPermissions, false);
        } catch (Throwable tr) {
            tr.printStackTrace();
            ErrorReporter.report(tr);
            throw asUnchecked(tr);
        }
    }
}
