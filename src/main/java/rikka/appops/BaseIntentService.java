package rikka.appops;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The work service's base: an IntentService (one intent at a time, on its worker thread) that is
 * in the foreground while it lives, as its starters use startForegroundService.
 */
public abstract class BaseIntentService extends IntentService {

    public BaseIntentService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("work_service",
                getString(R.string.worker_service_notification_channel_label), NotificationManager.IMPORTANCE_MIN));
        startForeground(1, new Notification.Builder(this, "work_service")
                .setContentTitle(getString(R.string.worker_service_notification_title))
                .setSmallIcon(R.drawable.ic_notification)
                .build());
    }
}
