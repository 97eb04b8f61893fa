/*
 * Base class for a foreground service. onCreate creates the notification channel on Android O and
 * later, runs the subclass's initialize, and then moves the service to the foreground with
 * notification id 3 and the subclass's notification. onDestroy removes that notification.
 */
package rikka.appops;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.os.Build;

public abstract class NotificationService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // On O and later a notification shows only on an existing channel, so the channel is
        // created before startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = getSystemService(NotificationManager.class);
            if (nm != null) createChannel(nm);
        }
        initialize();
        startForeground(3, createNotification());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    public abstract void initialize();

    public abstract Notification createNotification();

    @TargetApi(Build.VERSION_CODES.O)
    public abstract void createChannel(NotificationManager nm);
}
