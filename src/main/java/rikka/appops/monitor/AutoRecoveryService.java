/*
 * Runs a foreground service that shows a minimal-priority notification while it waits. In working
 * mode 3 it attaches and starts a listener with OsSupport's gate on create, and it releases that
 * listener on destroy. A static restart task, posted on the main-thread handler by
 * Scheduler.schedule, starts the service again. recover goes through each user's installed
 * packages and reads the ops stored as ignored. For each package with at least one valid op that
 * is its own switch op, it dispatches a RecoverTask to the default coroutine dispatcher.
 */
package rikka.appops.monitor;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.UserInfo;
import android.os.Build;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import rikka.appops.Contexts;
import rikka.appops.AppContext;
import rikka.appops.AppOpsUtils;
import rikka.appops.ConfigurationContextHolder;
import rikka.appops.ForegroundService;
import rikka.appops.IgnoredOp;
import rikka.appops.MainThread;
import rikka.appops.OsSupport;
import rikka.appops.Prefs;
import rikka.appops.R;
import rikka.appops.RecoverTask;
import rikka.appops.ServerStateListener;
import rikka.appops.UserHelper;
import rikka.appops.ViewUtils;


public final class AutoRecoveryService extends ForegroundService {

    /**
     * Built on first getValue and reused afterwards, so fields set by one buildNotification call
     * persist into later ones unless overwritten.
     */
    public final Lazy notificationBuilder = LazyKt.lazy(new NotificationBuilderFactory());

    /**
     * Built with this service on first access; onCreate attaches it only in mode 3, while
     * onDestroy releases it in every mode.
     */
    public final Lazy helper = LazyKt.lazy(new HelperFactory());

    /**
     * Cancelled in onDestroy when non-null, with any failure from cancel swallowed.
     */
    public Job job;

    public static final Runnable restartTask;

    static {
        new Scheduler();
        restartTask = new Runnable() {
            @Override
            public final void run() {
                // Uses the application context, so the runnable holds no service instance and can
                // restart the service after it has been destroyed.
                final Context context = AppContext.get();
                final Intent intent = new Intent(AppContext.get(), AutoRecoveryService.class);
                // Foreground starts need startForegroundService from API 26; older releases use
                // startService.
                if (Build.VERSION.SDK_INT >= 26) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            }
        };
    }

    public static final class Scheduler {
        /**
         * Below API 29, any pending restart is removed and replaced, so the latest delay wins.
         * From 29 on, an already pending restart stands and the new request is dropped. For
         * example, schedule(5000) then schedule(0) restarts at once on API 28, but on API 29 it
         * still waits out the first 5000 ms.
         */
        public static void schedule(final long delayMillis) {
            if (Build.VERSION.SDK_INT < 29) {
                MainThread.mainHandler.removeCallbacks(restartTask);
            } else if (MainThread.mainHandler.hasCallbacks(restartTask))
                return;
            if (delayMillis != 0) {
                MainThread.mainHandler.postDelayed(restartTask, delayMillis);
            } else {
                MainThread.mainHandler.post(restartTask);
            }
        }
    }

    @Override
    public final IBinder onBind(final Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public final void onStartWork() {
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        Prefs.getWorkingMode();
        // Only mode 3 registers the listener, attaching it before starting it.
        if (Prefs.getWorkingMode() == 3) {
            OsSupport.attachGate((OsSupport.PermissionGate) helper.getValue());
            OsSupport.startGate((OsSupport.PermissionGate) helper.getValue());
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Released regardless of working mode, before the job is cancelled.
        OsSupport.releaseGate((OsSupport.PermissionGate) helper.getValue());

        try {
            Job job = this.job;
            if (job != null) {
                job.cancel(null);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final Notification buildNotification() {
        // The title is set on every call because the builder is shared.
        Notification.Builder builder = (Notification.Builder) notificationBuilder.getValue();
        builder.setContentTitle(ConfigurationContextHolder.INSTANCE.getLightContext().getString(R.string.auto_recovery_notification_waiting_title));
        // Content text is set only while in mode 3 with the server not ready. The builder is
        // shared, so text set by an earlier call is cleared otherwise.
        if (Prefs.getWorkingMode() == 3 && !OsSupport.isServiceReady()) {
            Context context = ConfigurationContextHolder.INSTANCE.getLightContext();
            // The privileged service's app gives no name here, so the text is filled with an
            // empty name instead of null.
            String name = "";
            builder.setContentText(context.getString(
                    R.string.auto_recovery_notification_waiting_text,
                    name
            ));
        } else {
            builder.setContentText(null);
        }
        return builder.build();
    }

    @Override
    @TargetApi(26)
    public final void createNotificationChannel(final NotificationManager manager) {
        // This channel id must match the one the builder factory passes on API 26+, or
        // notifications would target a channel that does not exist.
        final NotificationChannel channel = new NotificationChannel(
                "recovery_service",
                ConfigurationContextHolder.INSTANCE.getLightContext().getString(R.string.auto_recovery_notification_channel_label),
                NotificationManager.IMPORTANCE_MIN
        );
        // Silences the channel and hides launcher badges, matching its minimal importance.
        channel.setSound(null, null);
        channel.setShowBadge(false);
        if (Build.VERSION.SDK_INT >= 29) channel.setAllowBubbles(false);
        manager.createNotificationChannel(channel);
    }

    private final class HelperFactory extends Lambda implements Function0 {

        public HelperFactory() {
            super(0);
        }

        @Override
        public final ServerStateListener invoke() {
            return new ServerStateListener(AutoRecoveryService.this);
        }
    }

    private final class NotificationBuilderFactory extends Lambda implements Function0 {

        public NotificationBuilderFactory() {
            super(0);
        }

        @Override
        public final Notification.Builder invoke() {
            // Builders before API 26 have no channel, so PRIORITY_MIN stands in for the channel's
            // IMPORTANCE_MIN.
            final Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(ConfigurationContextHolder.INSTANCE.getLightContext(), "recovery_service") : new Notification.Builder(ConfigurationContextHolder.INSTANCE.getLightContext()).setPriority(Notification.PRIORITY_MIN);

            // The time shown is taken once, when the shared builder is first created, so later
            // notifications keep that timestamp.
            builder.setSmallIcon(R.drawable.ic_system_icon)
                    .setShowWhen(true)
                    .setWhen(System.currentTimeMillis())
                    .setColor(ViewUtils.resolveColor(R.attr.colorPrimary, ConfigurationContextHolder.INSTANCE.getLightContext().getTheme()));

            return builder;
        }
    }

    /**
     * Runs synchronously over all users and packages and only dispatches work. The RecoverTasks
     * run later on the default dispatcher.
     */
    public static final void recover(final AutoRecoveryService service) {
        try {
            for (final UserInfo user : (List<UserInfo>) UserHelper.getUsers()) {
                final int userId = user.id;

                for (final PackageInfo info : (List<PackageInfo>) ViewUtils.getInstalledPackages(PackageManager.GET_PERMISSIONS, userId, false)) {
                    final String packageName = info.packageName;
                    final int uid = info.applicationInfo.uid;

                    Iterable<IgnoredOp> records = Contexts.application().getDatabase().getLastOpDao()
                            .queryIgnoredOps(userId, info.packageName);

                    // Each stored ignored op becomes a pair of op code and MODE_IGNORED. The
                    // initial capacity is the record count, or 10 when the size is unknown.
                    List<Pair<Integer, Integer>> modes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(records, 10));
                    for (IgnoredOp record : records) {
                        modes.add(new Pair<>(Integer.valueOf(AppOpsUtils.nameToOp(record.op)),
                                Integer.valueOf(AppOpsUtils.MODE_IGNORED)));
                    }

                    // keep only valid ops that are their own switch op
                    List<Pair<Integer, Integer>> wantedModes = new ArrayList<>();
                    for (Pair<Integer, Integer> entry : modes) {
                        // Drops op codes that are not valid, as well as ops whose switch op is a
                        // different code. For example, an op whose opToSwitch returns another op
                        // is skipped here.
                        if (AppOpsUtils.isValidOp(entry.getFirst())
                                && AppOpsUtils.opToSwitch(entry.getFirst()) == entry.getFirst()) {
                            wantedModes.add(entry);
                        }
                    }

                    // Packages with nothing left to restore get no task.
                    if (!wantedModes.isEmpty()) {
                        List<Object> opNames = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(wantedModes, 10));
                        for (Pair<Integer, Integer> entry : wantedModes) {
                            opNames.add(AppOpsUtils.opToName(entry.getFirst()));
                        }
                        opNames.toString();

                        // requestedPermissions is null for packages that request none, so an empty
                        // array is passed instead. The system flag comes from the FLAG_SYSTEM bit
                        // of the application flags.
                        final RecoverTask request = new RecoverTask(
                                uid,
                                packageName,
                                wantedModes,
                                info.applicationInfo.targetSdkVersion,
                                info.requestedPermissions == null ? new String[0] : info.requestedPermissions,
                                (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0,
                                false,
                                null
                        );

                        // Dispatch returns immediately, so tasks for different packages may run
                        // concurrently and may finish after recover has returned.
                        Dispatchers.getDefault().dispatch(EmptyCoroutineContext.INSTANCE, request);
                    }
                }
            }
        } catch (Throwable thrown) {
            // Any throwable, checked ones included, propagates unchanged instead of being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is not checked at run time, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw before the call.
        throw (T) thrown;
    }
}
