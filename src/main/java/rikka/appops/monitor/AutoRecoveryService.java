package rikka.appops.monitor;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import rikka.appops.App;
import rikka.appops.AppKey;
import rikka.appops.AppKeys;
import rikka.appops.AppOpsHelper;
import rikka.appops.AppScope;
import rikka.appops.BackgroundContext;
import rikka.appops.Cancellable;
import rikka.appops.CollectionHelper;
import rikka.appops.ContextHolder;
import rikka.appops.ForegroundService;
import rikka.appops.FunctionBase;
import rikka.appops.HandlerApi29;
import rikka.appops.LazyValue;
import rikka.appops.MainThread;
import rikka.appops.NotificationChannelApi29;
import rikka.appops.OpEntry;
import rikka.appops.Producer;
import rikka.appops.R;
import rikka.appops.RecoverTask;
import rikka.appops.RecoveryRecord;
import rikka.appops.RunningJob;
import rikka.appops.ServerProvider;
import rikka.appops.ServerState;
import rikka.appops.ServerStateListener;
import rikka.appops.ServiceStarter;
import rikka.appops.SystemServices;
import rikka.appops.UserEntry;
import rikka.appops.Utils;
import rikka.appops.WorkingMode;

public final class AutoRecoveryService extends ForegroundService {

    public final LazyValue notificationBuilder = new LazyValue(new NotificationBuilderFactory());

    public final LazyValue helper = new LazyValue(new HelperFactory());

    public RunningJob job;

    public static final Runnable restartTask;

    static {
        new Scheduler();
        restartTask = new Runnable() {
            @Override
            public final void run() {
                final Context context = App.get();
                final Intent intent = new Intent(App.get(), AutoRecoveryService.class);
                Object starterDefault = ServiceStarter.DEFAULT;
                // From API 26 a background start of a plain service is refused. A foreground start
                // is used there, and that requires startForeground to be called soon after.
                if (Build.VERSION.SDK_INT >= 26) {
                    ServiceStarter.Api26.startForegroundService(context, intent);
                } else {
                    context.startService(intent);
                }
            }
        };
    }

    public static final class Scheduler {
        public static void schedule(final long delayMillis) {
            // Below API 29 any pending restart is removed first, so reposting leaves at most one
            // queued. From API 29 the method returns early when HandlerApi29.hasCallbacks reports
            // true, so nothing else is posted.
            if (Build.VERSION.SDK_INT < 29) {
                MainThread.getHandler().removeCallbacks(restartTask);
            } else if (HandlerApi29.hasCallbacks(MainThread.getHandler()))
                return;
            // A zero delay posts without a delay, so the restart runs on the main thread's next
            // turn.
            if (delayMillis != 0) {
                MainThread.getHandler().postDelayed(restartTask, delayMillis);
            } else {
                MainThread.getHandler().post(restartTask);
            }
        }
    }

    @Override
    public final IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public final void onStartWork() {
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        WorkingMode.get();
        // The server listener is registered only in working mode 3.
        if (WorkingMode.get() == 3) {
            ServerState.addListener((ServerState.Listener) helper.getValue());
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removal runs in every mode. If the listener was never requested, getValue creates it
        // here first.
        ServerState.removeListener((ServerState.Listener) helper.getValue());

        // Errors from cancelling are swallowed so that destroy always completes.
        try {
            Cancellable job = this.job;
            if (job != null) {
                job.cancel(null);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final Notification buildNotification() {
        Notification.Builder builder = (Notification.Builder) notificationBuilder.getValue();
        builder.setContentTitle(ContextHolder.INSTANCE.get().getString(R.string.auto_recovery_notification_waiting_title));
        // Content text is set only while in mode 3 with the server not ready. The builder is
        // shared, so text set by an earlier call is not cleared here.
        if (WorkingMode.get() == 3 && !ServerState.isReady()) {
            Context context = ContextHolder.INSTANCE.get();
            ServerProvider provider = SystemServices.serverProvider;
            String name;
            // If there is no provider, or it gives no name, the text is filled with an empty name
            // instead of null.
            if (provider == null || (name = provider.getName(ContextHolder.INSTANCE.get())) == null) {
                name = "";
            }
            builder.setContentText(context.getString(
                    R.string.auto_recovery_notification_waiting_text,
                    name
            ));
        }
        return builder.build();
    }

    @Override
    @TargetApi(26)
    public final void createNotificationChannel(final NotificationManager manager) {
        // This id must match the channel id passed to the builder in NotificationBuilderFactory,
        // or API 26+ posts to a channel that does not exist.
        final NotificationChannel channel = new NotificationChannel(
                "recovery_service",
                ContextHolder.INSTANCE.get().getString(R.string.auto_recovery_notification_channel_label),
                NotificationManager.IMPORTANCE_MIN
        );
        channel.setSound(null, null);
        channel.setShowBadge(false);
        if (Build.VERSION.SDK_INT >= 29) NotificationChannelApi29.apply(channel);
        manager.createNotificationChannel(channel);
    }

    private final class HelperFactory extends FunctionBase implements Producer {

        public HelperFactory() {
            super(0);
        }

        @Override
        public final ServerStateListener invoke() {
            return new ServerStateListener(AutoRecoveryService.this);
        }
    }

    private final class NotificationBuilderFactory extends FunctionBase implements Producer {

        public NotificationBuilderFactory() {
            super(0);
        }

        @Override
        public final Notification.Builder invoke() {
            // Below API 26 there are no channels, so PRIORITY_MIN gives the same low prominence as
            // the channel's IMPORTANCE_MIN.
            final Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(ContextHolder.INSTANCE.get(), "recovery_service") : new Notification.Builder(ContextHolder.INSTANCE.get()).setPriority(Notification.PRIORITY_MIN);

            // The builder is created once and reused, so the "when" time stays at the first build.
            builder.setSmallIcon(R.drawable.ic_system_icon)
                    .setShowWhen(true)
                    .setWhen(System.currentTimeMillis())
                    .setColor(Utils.resolveColor(R.attr.colorPrimary, ContextHolder.INSTANCE.get().getTheme()));

            return builder;
        }
    }

    public static final void recover(final AutoRecoveryService service) {
        try {
            for (final UserEntry user : (List<UserEntry>) SystemServices.getUsers()) {
                final int userId = user.id;

                // 4096 equals PackageManager.GET_PERMISSIONS, the flag that fills
                // requestedPermissions used below.
                for (final PackageInfo info : (List<PackageInfo>) SystemServices.getInstalledPackages(4096, userId, false)) {
                    final String packageName = info.packageName;
                    final int uid = info.applicationInfo.uid;

                    Iterable<RecoveryRecord> records = App.get().getDatabase().recoveryDao()
                            .getRecords(userId, info.packageName);

                    // Every stored record for this user and package becomes an entry with
                    // RECOVER_MODE.
                    List<OpEntry> modes = new ArrayList<>(CollectionHelper.sizeOrDefault(records));
                    for (RecoveryRecord record : records) {
                        modes.add(new OpEntry(Integer.valueOf(AppOpsHelper.strOpToOp(record.opName)),
                                Integer.valueOf(AppOpsHelper.RECOVER_MODE)));
                    }

                    // keep only valid ops that are their own switch op
                    List<OpEntry> wantedModes = new ArrayList<>();
                    for (OpEntry entry : modes) {
                        if (AppOpsHelper.isValidOp(((Number) entry.op).intValue())
                                && AppOpsHelper.opToSwitch(((Number) entry.op).intValue())
                                == ((Number) entry.op).intValue()) {
                            wantedModes.add(entry);
                        }
                    }

                    // Packages with no remaining ops start no task.
                    if (!wantedModes.isEmpty()) {
                        List<Object> opNames = new ArrayList<>(CollectionHelper.sizeOrDefault(wantedModes));
                        for (OpEntry entry : wantedModes) {
                            opNames.add(AppOpsHelper.opToName(((Number) entry.op).intValue()));
                        }
                        opNames.toString();

                        final AppKey key = AppKeys.INSTANCE.get(uid, packageName);

                        final RecoverTask request = new RecoverTask(
                                key,
                                wantedModes,
                                info.applicationInfo.targetSdkVersion,
                                info.requestedPermissions == null ? new String[0] : info.requestedPermissions,
                                (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0,
                                false,
                                null
                        );

                        Utils.launch(AppScope.INSTANCE, BackgroundContext.INSTANCE, request, 2);
                    }
                }
            }
        } catch (Throwable thrown) {
            // Any failure is rethrown unchecked and stops the scan of the remaining users and
            // packages.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
