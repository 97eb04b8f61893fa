/*
 * Runs backup and restore as a bound service whose coroutines run on the main dispatcher under the
 * stateHolder job, which onDestroy completes. The listeners set holds registered Listener objects.
 * Each of the three notifiers keeps state fields and has a dispatch method that runs its runnable
 * on the main thread. That runnable walks the listeners and has the notifier's callback call the
 * matching Listener method. onCreate registers the notification channel on API 26 and above.
 */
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

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;
import rikka.appops.BackupFile;
import rikka.appops.ConfigurationContextHolder;
import rikka.appops.Handlers;
import rikka.appops.NotificationHelper;
import rikka.appops.R;
import rikka.appops.SystemCompat;
import rikka.appops.ViewUtils;

public final class BackupRestoreService
        extends Service
        implements CoroutineScope {
    public static final int NOTIFICATION_ID = 0;
    
    /**
     * Built on the first getValue call, and the same builder is returned after that. Its title and
     * colour are resolved from the light context's resources and theme.
     */
    public final Lazy<Notification.Builder> notificationBuilder = LazyKt.lazy(new Function0<Notification.Builder>() {
        @Override
        public final Notification.Builder invoke() {
            Notification.Builder builder;
            // The constructor that takes a channel id exists only from API 26; older releases use
            // the plain constructor, which has no channel.
            if (Build.VERSION.SDK_INT >= 26) {
                builder = new Notification.Builder(BackupRestoreService.this, "backup_restore");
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
    
    /**
     * Fetched from the system on the first getValue call and kept after that.
     */
    public final Lazy<NotificationManager> notificationManager = LazyKt.lazy(new Function0<NotificationManager>() {
        @Override
        public final NotificationManager invoke() {
            return BackupRestoreService.this.getSystemService(NotificationManager.class);
        }
    });
    /**
     * Parent job of every coroutine started in this scope (see getCoroutineContext); onDestroy
     * completes it.
     */
    public final CompletableJob stateHolder = JobKt.Job(null);
    public final StatusNotifier statusNotifier = new StatusNotifier();
    public final ProgressNotifier progressNotifier = new ProgressNotifier();
    public final ResultNotifier resultNotifier = new ResultNotifier();
    /**
     * As a set, it ignores duplicate listeners. The runnables iterate over a snapshot, so
     * listeners can be added or removed on any thread, even during a dispatch, without a
     * ConcurrentModificationException.
     */
    public final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    
    public final LocalBinder binder = new LocalBinder();

    
    /**
     * Each method is called by the runnable of one notifier: open-state changes come from
     * ProgressNotifier, backup changes from StatusNotifier and restore changes from
     * ResultNotifier.
     */
    public interface Listener {
        void onOpenStateChanged();
        
        void onBackupStateChanged();
        
        void onRestoreStateChanged();
    }
    
    @Override
    public final CoroutineContext getCoroutineContext() {
        // Coroutines launched in this scope run on the main thread and become children of
        // stateHolder.
        return Dispatchers.getMain().plus(this.stateHolder);
    }
    
    @Override
    public final IBinder onBind(Intent intent) {
        return this.binder;
    }
    
    @Override
    public final void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26. Creating a channel again with an existing
        // id on a later onCreate does not reset the user's settings for that channel.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = this.notificationManager.getValue();
            NotificationChannel channel = NotificationHelper.createBackupRestoreChannel(ConfigurationContextHolder.INSTANCE.getLightContext().getString(R.string.worker_service_notification_channel_label));

            NotificationHelper.disableSound(channel);
            SystemCompat.disableBadge(channel);

            // setAllowBubbles exists only from API 29.
            if (Build.VERSION.SDK_INT >= 29) {
                channel.setAllowBubbles(false);
            }

            notificationManager.createNotificationChannel(channel);
        }
    }
    
    @Override
    public final void onDestroy() {
        // complete lets any running child coroutines finish instead of cancelling them.
        this.stateHolder.complete();
    }
    
    /**
     * onBind returns this binder to clients in the same process, which reach the service through
     * its field.
     */
    public final class LocalBinder extends Binder {
        public final BackupRestoreService service = BackupRestoreService.this;
    }
    
    /**
     * Backup creation state; sends onBackupStateChanged to every registered listener on the main
     * thread. total stays -1 until a backup starts.
     */
    public final class StatusNotifier {
        public boolean finished;
        public Throwable error;
        public final StatusCallback callback = StatusCallback.INSTANCE;
        public int current;
        public int total = -1;
        public boolean writing;
        public final StatusRunnable task = new StatusRunnable(BackupRestoreService.this, this);
        
        /**
         * On the main thread, listeners are told at once. From another thread, any pending post of
         * this task is removed first, so a burst of updates leaves at most one queued delivery.
         */
        public final void dispatch() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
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
     * Backup opening state; sends onOpenStateChanged to every registered listener on the main
     * thread. backup is set once the file is read.
     */
    public final class ProgressNotifier {
        public BackupFile backup;
        public final ProgressCallback callback = new ProgressCallback(this);
        public boolean overwrite;
        public Throwable error;
        public boolean reading;
        public boolean parsing;
        public final ProgressRunnable task = new ProgressRunnable(BackupRestoreService.this, this);
        
        /**
         * Follows the same rule as StatusNotifier.dispatch: it runs now on the main thread, or
         * otherwise replaces any pending post.
         */
        public final void dispatch() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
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
     * Restore state; sends onRestoreStateChanged to every registered listener on the main thread.
     * total stays -1 until a restore starts.
     */
    public final class ResultNotifier {
        public Throwable error;
        public final ResultCallback callback = ResultCallback.INSTANCE;
        public boolean finished;
        public int current;
        public int total = -1;
        public final ResultRunnable task = new ResultRunnable(BackupRestoreService.this, this);
        
        /**
         * Follows the same rule as StatusNotifier.dispatch: it runs now on the main thread, or
         * otherwise replaces any pending post.
         */
        public final void dispatch() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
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
