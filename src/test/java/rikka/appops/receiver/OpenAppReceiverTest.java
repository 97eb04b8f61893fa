/*
 * Checks the open-app broadcast end to end. The test registers a launcher activity for one package
 * and posts a notification under the id NotificationHelper2 gives that package. It then sends the
 * intent built by OpenAppReceiver.createOpenAppIntent and drains the main looper so the receiver
 * runs. The receiver must both start that launcher activity and clear the notification, so
 * afterwards the test reads the next started activity and counts the active notifications.
 */
package rikka.appops.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenAppReceiverTest {

    @Test
    public void openAppLaunchesTheAppAndClearsItsNotification() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName main = new ComponentName("com.example.notes", "com.example.notes.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The component is added together with a main/launcher filter, so the package has a
        // launcher activity for the receiver to start.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The channel exists before notify is called, and the notification id uses the same
        // package and null user that the broadcast carries, so it is the one the receiver must
        // clear.
        manager.createNotificationChannel(new NotificationChannel("new_app", "New apps", NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(rikka.appops.NotificationHelper2.getNotificationId("com.example.notes", null), new Notification.Builder(app, "new_app").build());

        app.sendBroadcast(OpenAppReceiver.createOpenAppIntent("com.example.notes", null));
        // sendBroadcast only queues delivery; idling the main looper runs the receiver before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(main, started.getComponent());
        assertEquals(0, manager.getActiveNotifications().length);
    }
}
