package rikka.appops.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import moe.shizuku.server.ServerStandIn;
import rikka.appops.OsSupport;
import rikka.appops.Prefs;
import rikka.appops.UsageMonitor;

@RunWith(RobolectricTestRunner.class)
public class UsageMonitorTest {

    @Test
    public void watchedOpUsePostsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Prefs.store = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        ServerStandIn server = new ServerStandIn(app, 13);
        OsSupport.onBinderReceived(server, 0, 13);
        UsageMonitor.enabled = true;
        OsSupport.attachGate((OsSupport.PermissionGate) UsageMonitor.receiverHolder.getValue());
        OsSupport.startGate((OsSupport.PermissionGate) UsageMonitor.receiverHolder.getValue());

        server.opActiveChanged(UsageMonitor.cameraOp, 1010123, "com.example.camera", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        StatusBarNotification[] posted = manager.getActiveNotifications();
        assertEquals(1, posted.length);
        assertEquals("com.example.camera", posted[0].getTag());

        server.opActiveChanged(UsageMonitor.cameraOp, 1010123, "com.example.camera", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(manager.getActiveNotifications().length == 0);
    }
}
