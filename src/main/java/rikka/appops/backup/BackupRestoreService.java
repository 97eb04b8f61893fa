package rikka.appops.backup;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArraySet;

import rikka.appops.BackupFile;
import rikka.appops.ChainedCompletable;
import rikka.appops.ChannelVisibility;
import rikka.appops.CompatApi;
import rikka.appops.ConfigurationContextHolder;
import rikka.appops.CoroutineScope;
import rikka.appops.DefaultDispatcher;
import rikka.appops.Dispatchers;
import rikka.appops.Function0;
import rikka.appops.Handlers;
import rikka.appops.Lazy2;
import rikka.appops.MainDispatcher;
import rikka.appops.MainDispatcherHolder;
import rikka.appops.NotificationBuilderApi;
import rikka.appops.NotificationBuilderCompat;
import rikka.appops.NotificationHelper;
import rikka.appops.Owner;
import rikka.appops.R;
import rikka.appops.SystemCompat;
import rikka.appops.ViewUtils;

public final class BackupRestoreService
        extends Service
        implements CoroutineScope {
    public static final int NOTIFICATION_ID = 0;
    
    /**
     * Built once on first use. Title and color come from the light-themed context, not from this
     * service's own theme.
     */
    public final Lazy2 notificationBuilder = new Lazy2(new Function0() {
        @Override
        public final Object invoke() {
            Notification.Builder builder;
            // From API 26 the builder is created through the compat helper, which ties it to a
            // notification channel; older versions use the plain constructor.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationBuilderApi.ensureApi26();
                builder = NotificationBuilderCompat.createBuilder(BackupRestoreService.this);
            } else {
                builder = new Notification.Builder(BackupRestoreService.this);
            }
            builder.setContentTitle(ConfigurationContextHolder.INSTANCE.getLightContext().getString(R.string.worker_service_notification_title));
            builder.setSmallIcon(R.drawable.ic_system_icon);
            builder.setShowWhen(true);
            builder.setColor(ViewUtils.resolveColor(R.attr.colorPrimary, ConfigurationContextHolder.INSTANCE.getLightContext().getTheme()));
            return builder;
        }
    });
    
    public final Lazy2 notificationManager = new Lazy2(new Function0() {
        @Override
        public final Object invoke() {
            return BackupRestoreService.this.getSystemService(NotificationManager.class);
        }
    });
    public final ChainedCompletable stateHolder = new ChainedCompletable(null);
    public final StatusNotifier statusNotifier = new StatusNotifier();
    public final ProgressNotifier progressNotifier = new ProgressNotifier();
    public final ResultNotifier resultNotifier = new ResultNotifier();
    /**
     * Listeners may be added or removed while a runnable iterates on the main thread. Iteration
     * sees a snapshot, and adding the same listener twice keeps one entry.
     */
    public final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    
    public final LocalBinder binder = new LocalBinder();

    
    public interface Listener {
        void onStart();
        
        void onError();
        
        void onSuccess();
    }
    
    /**
     * Coroutines launched from this scope run on the main dispatcher, with stateHolder as their
     * job.
     */
    @Override
    public final Owner getCoroutineContext() {
        DefaultDispatcher defaultDispatcher = Dispatchers.DEFAULT;
        MainDispatcher mainDispatcher = MainDispatcherHolder.dispatcher;
        ChainedCompletable job = this.stateHolder;
        return Owner.DefaultImpls.plus(mainDispatcher, job);
    }
    
    @Override
    public final IBinder onBind(Intent intent) {
        return this.binder;
    }
    
    @Override
    public final void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26, so older versions skip this setup.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) this.notificationManager.getValue();
            SystemCompat.checkApi();
            NotificationChannel channel = NotificationHelper.createBackupRestoreChannel(ConfigurationContextHolder.INSTANCE.getLightContext().getString(R.string.worker_service_notification_channel_label));

            // Backup and restore progress stays silent and shows no launcher badge.
            NotificationHelper.disableSound(channel);
            SystemCompat.disableBadge(channel);

            // The visibility setting is applied only on API 29 and later.
            if (Build.VERSION.SDK_INT >= 29) {
                ChannelVisibility.setVisibility(channel);
            }

            CompatApi.createChannel(notificationManager, channel);
        }
    }
    
    @Override
    public final void onDestroy() {
        // Completes the scope's job when the service is destroyed.
        this.stateHolder.complete(null);
    }
    
    public final class LocalBinder extends Binder {
    }
    
    /**
     * Sends onError to every registered listener on the main thread.
     */
    public final class StatusNotifier {
        public boolean finished;
        public Throwable error;
        public final StatusCallback callback = StatusCallback.INSTANCE;
        public int stateVersion = -1;
        public int dispatchedVersion = -1;
        public boolean started;
        public final StatusRunnable task = new StatusRunnable(BackupRestoreService.this, this);
        
        public final void dispatch() {
            // On the main thread the runnable runs at once, so listeners are called before
            // dispatch returns.
            if (ViewUtils.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                // Main thread, run directly
                this.task.run();
            } else {
                // Other thread, post to main thread
                Handlers.getMainHandler().removeCallbacks(this.task);
                Handlers.getMainHandler().post(this.task);
            }
        }
    }
    
    /**
     * Sends onStart to every registered listener on the main thread.
     */
    public final class ProgressNotifier {
        public BackupFile file;
        public final ProgressCallback callback = new ProgressCallback(this);
        public boolean finished;
        public Throwable error;
        public boolean running;
        public boolean started;
        public final ProgressRunnable task = new ProgressRunnable(BackupRestoreService.this, this);
        
        public final void dispatch() {
            if (ViewUtils.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                // Main thread, run directly
                this.task.run();
            } else {
                // Other thread, post to main thread
                Handlers.getMainHandler().removeCallbacks(this.task);
                Handlers.getMainHandler().post(this.task);
            }
        }
    }
    
    /**
     * Sends onSuccess to every registered listener on the main thread.
     */
    public final class ResultNotifier {
        public Throwable error;
        public final ResultCallback callback = ResultCallback.INSTANCE;
        public int stateVersion = -1;
        public int dispatchedVersion = -1;
        public boolean started;
        public final ResultRunnable task = new ResultRunnable(BackupRestoreService.this, this);
        
        public final void dispatch() {
            if (ViewUtils.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                // Main thread, run directly
                this.task.run();
            } else {
                // Other thread, post to main thread
                Handlers.getMainHandler().removeCallbacks(this.task);
                Handlers.getMainHandler().post(this.task);
            }
        }
    }
}
