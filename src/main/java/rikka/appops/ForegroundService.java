package rikka.appops;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;

/**
 * A service that runs in the foreground from its start: it creates its notification channel,
 * shows its notification, then begins its work.
 */
public abstract class ForegroundService extends Service {

    public static final int NOTIFICATION_ID = 1;

    public abstract void onStartWork();

    public abstract Notification buildNotification();

    public abstract void createNotificationChannel(NotificationManager manager);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= 26) {
            createNotificationChannel(getSystemService(NotificationManager.class));
        }
        startForeground(NOTIFICATION_ID, buildNotification());
        onStartWork();
        return START_NOT_STICKY;
    }
}
