/*
 * Checks how usage and clipboard monitoring react to op events raised on a ServerStandIn. An
 * active camera op posts a notification tagged with the package, and its end removes it. Excluded
 * user and package pairs get nothing, and a gone uid clears its notification. A clipboard read
 * adds an overlay view that is removed after ClipboardMonitor.delayMillis. setUp delivers the
 * binder before each test. Each test attaches and starts the permission gate of the monitor it
 * uses, and tearDown releases both gates and resets the static lists so no state carries into the
 * next test.
 */
package rikka.appops.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.Collections;

import moe.shizuku.server.ServerStandIn;
import rikka.appops.ClipboardMonitor;
import rikka.appops.OsSupport;
import rikka.appops.Prefs;
import rikka.appops.UsageMonitor;
import rikka.appops.UsageObserver;

@RunWith(RobolectricTestRunner.class)
public class UsageMonitorTest {

    private Application app;
    private ServerStandIn server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Prefs.store = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        server = new ServerStandIn(app, 13);
        OsSupport.onBinderReceived(server, 0, 13);
    }

    @After
    public void tearDown() {
        OsSupport.releaseGate((OsSupport.PermissionGate) UsageMonitor.receiverHolder.getValue());
        OsSupport.releaseGate((OsSupport.PermissionGate) ClipboardMonitor.monitorLazy.getValue());
        UsageMonitor.activePackages.clear();
        UsageMonitor.observers = null;
        ClipboardMonitor.watchers = null;
    }

    private void watchUsage() {
        UsageMonitor.enabled = true;
        OsSupport.attachGate((OsSupport.PermissionGate) UsageMonitor.receiverHolder.getValue());
        OsSupport.startGate((OsSupport.PermissionGate) UsageMonitor.receiverHolder.getValue());
    }

    private static java.util.List<android.view.View> views(WindowManager windowManager) {
        // Overlays are counted as the views Robolectric's window manager has added.
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windowManager)).getViews();
    }

    private void idle() {
        // Each event is followed by 100 ms of main-looper time so posted notification and overlay
        // work runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void watchedOpUsePostsNotification() throws Exception {
        watchUsage();
        NotificationManager manager = app.getSystemService(NotificationManager.class);

        // 1010123 is user 10's uid for app id 10123, since 10 * 100000 + 10123 = 1010123.
        server.opActiveChanged(UsageMonitor.cameraOp, 1010123, "com.example.camera", true);
        idle();
        assertEquals(1, manager.getActiveNotifications().length);
        // The tag is checked to tie the posted notification to the package that used the op.
        assertEquals("com.example.camera", manager.getActiveNotifications()[0].getTag());

        server.opActiveChanged(UsageMonitor.cameraOp, 1010123, "com.example.camera", false);
        idle();
        assertEquals(0, manager.getActiveNotifications().length);
    }

    @Test
    public void excludedAppAndEndedProcessGetNoNotification() throws Exception {
        watchUsage();
        // The observer names user 10 and the camera package, and uid 1010123 falls under user 10,
        // so the camera event is dropped. The maps event, also from user 10 but from another
        // package, still posts a notification.
        UsageMonitor.observers = Collections.singletonList(new UsageObserver(10, "com.example.camera"));
        NotificationManager manager = app.getSystemService(NotificationManager.class);

        server.opActiveChanged(UsageMonitor.cameraOp, 1010123, "com.example.camera", true);
        server.opActiveChanged(UsageMonitor.fineLocationOp, 1010124, "com.example.maps", true);
        idle();
        assertEquals(1, manager.getActiveNotifications().length);
        assertEquals("com.example.maps", manager.getActiveNotifications()[0].getTag());

        // The package is registered for app id 10124 before uidGone reports the user-10 uid
        // 1010124, whose notification must then be removed.
        shadowOf(app.getPackageManager()).setPackagesForUid(10124, "com.example.maps");
        server.uidGone(1010124);
        idle();
        assertEquals(0, manager.getActiveNotifications().length);
    }

    @Test
    public void clipboardReadShowsOverlayUnlessExcluded() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ClipboardMonitor.overlayVisible = true;
        // com.example.quiet is excluded for user 10, and uid 1010125 belongs to that user.
        ClipboardMonitor.watchers = Collections.singletonList(new UsageObserver(10, "com.example.quiet"));
        OsSupport.attachGate((OsSupport.PermissionGate) ClipboardMonitor.monitorLazy.getValue());
        OsSupport.startGate((OsSupport.PermissionGate) ClipboardMonitor.monitorLazy.getValue());
        WindowManager windowManager = app.getSystemService(WindowManager.class);

        server.opNoted(ClipboardMonitor.readClipboardOp, 1010125, "com.example.quiet", AppOpsManager.MODE_ALLOWED);
        idle();
        // The excluded package's read adds no overlay view.
        assertEquals(0, views(windowManager).size());

        server.opNoted(ClipboardMonitor.readClipboardOp, 1010126, "com.example.reader", AppOpsManager.MODE_ALLOWED);
        idle();
        assertEquals(1, views(windowManager).size());

        // Advancing by delayMillis removes the overlay, so its lifetime is bounded by that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ClipboardMonitor.delayMillis));
        assertEquals(0, views(windowManager).size());
    }
}
