/*
 * Drives the clipboard monitor's settings page through a privileged binder and checks what the
 * monitor service then does. Each test opens the page with openPage, flips preferences, and takes
 * the service start intent with lastStart. It runs MonitorService from that intent, then feeds
 * clipboard-read ops to the server with opNoted. The test watches the window manager for the
 * monitor's overlay view. ClipboardMonitor and OsSupport keep static state across tests, which
 * tearDown resets; server is replaced on every openPage call.
 */
package rikka.appops.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import java.time.Duration;
import java.util.List;

import moe.shizuku.server.ServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import rikka.appops.ClipboardMonitor;
import rikka.appops.OsSupport;
import rikka.appops.Prefs;
import rikka.appops.monitor.MonitorService;

/**
 * The clipboard monitor as its settings page sets it up: its switch starts the monitor, and a
 * blocked read shown in its window can be allowed for as long as the page's "allow for" says, and
 * its "leave out system apps" switch decides whether a system app's read shows the window.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipboardMonitorSettingsTest {

    /**
     * Set by openPage, so it is null until a test has opened the page; tests call opNoted on it to
     * report a clipboard read.
     */
    private ServerStandIn server;

    @After
    public void tearDown() {
        // The static monitor and binder would otherwise carry over into the next test, so the gate
        // is released and every static field the tests touch is cleared.
        OsSupport.releaseGate((OsSupport.PermissionGate) ClipboardMonitor.monitorLazy.getValue());
        ClipboardMonitor.monitoring = false;
        ClipboardMonitor.watchers = null;
        OsSupport.binder = null;
    }

    private static List<View> windows(WindowManager windowManager) {
        // Robolectric's window manager shadow records each view added and not yet removed, so
        // membership in this list means the overlay is showing.
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windowManager)).getViews();
    }

    @Test
    public void blockedReadIsAllowedForTheTimeChosenInTheSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceFragmentCompat page = openPage(app);
        ListPreference timeout = page.findPreference("clipboard_monitor_allow_timeout");
        // A list preference stores a value only after its change listener accepts it, so this
        // repeats that order and keeps the page's own handling of "15" in the path.
        if (timeout.callChangeListener("15")) {
            timeout.setValue("15");
        }
        page.findPreference("enable_clipboard_monitor").performClick();
        // The click's work, including the service start, is posted to the main looper; idling runs
        // it before lastStart drains the started-service queue.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = lastStart(app);
        // The clipboard switch alone yields a features value of exactly 2; another feature bit set
        // here would fail this check.
        assertEquals(2, start.getIntExtra("rikka.appops.extra.FEATURES", 0));
        // The monitor process gets it so.
        Robolectric.buildService(MonitorService.class, start).create().startCommand(0, 1);

        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        int uid = 1010126;
        // The op is set to ignored first, so the read reported next is a blocked one and the allow
        // button has a mode to change.
        appOps.setMode(ClipboardMonitor.readClipboardOp, uid, "com.example.reader", AppOpsManager.MODE_IGNORED);
        server.opNoted(ClipboardMonitor.readClipboardOp, uid, "com.example.reader", AppOpsManager.MODE_IGNORED);
        // The overlay is added through the main looper, so 100 ms of looper time passes before the
        // window list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        WindowManager windowManager = app.getSystemService(WindowManager.class);
        View window = ClipboardMonitor.getBinding().root;
        assertTrue(windows(windowManager).contains(window));

        View allow = window.findViewById(android.R.id.button1);
        assertEquals(View.VISIBLE, allow.getVisibility());
        // Allowing hides the overlay and raises the uid's mode to allowed at once, before any
        // timeout runs.
        allow.performClick();
        assertFalse(windows(windowManager).contains(window));
        assertEquals(AppOpsManager.MODE_ALLOWED, appOps.unsafeCheckOpRawNoThrow(ClipboardMonitor.readClipboardOp, uid, "com.example.reader"));

        // With "15" chosen, the mode holds at 14 s; 2 s more reaches 16 s, past the timeout, and
        // the mode must be back to ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals(AppOpsManager.MODE_ALLOWED, appOps.unsafeCheckOpRawNoThrow(ClipboardMonitor.readClipboardOp, uid, "com.example.reader"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(AppOpsManager.MODE_IGNORED, appOps.unsafeCheckOpRawNoThrow(ClipboardMonitor.readClipboardOp, uid, "com.example.reader"));
    }

    @Test
    public void systemAppsLeftOutWhileTheSwitchIsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A package flagged FLAG_SYSTEM under uid 10130, installed before the page opens so the
        // monitor can see it when it starts.
        PackageInfo system = new PackageInfo();
        system.packageName = "com.example.clipservice";
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = system.packageName;
        system.applicationInfo.nonLocalizedLabel = "System Clip Service";
        system.applicationInfo.uid = 10130;
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(system);
        PreferenceFragmentCompat page = openPage(app);
        page.findPreference("enable_clipboard_monitor").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ServiceController<MonitorService> monitor =
                Robolectric.buildService(MonitorService.class, lastStart(app)).create().startCommand(0, 1);
        WindowManager windowManager = app.getSystemService(WindowManager.class);

        // "Leave out system apps" is on, as the page starts: the system app's read shows nothing.
        server.opNoted(ClipboardMonitor.readClipboardOp, 10130, system.packageName, AppOpsManager.MODE_ALLOWED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Even an allowed read from this package leaves the overlay off while the switch is on.
        assertFalse(windows(windowManager).contains(ClipboardMonitor.getBinding().root));

        // Switched off, the monitor is started again and the same read shows the window.
        page.findPreference("clipboard_monitor_exclude_system").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The switch change leads to a new start intent, which is delivered to the same service
        // with start id 2 rather than building a new service.
        monitor.withIntent(lastStart(app)).startCommand(0, 2);
        server.opNoted(ClipboardMonitor.readClipboardOp, 10130, system.packageName, AppOpsManager.MODE_ALLOWED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(windows(windowManager).contains(ClipboardMonitor.getBinding().root));
        // The overlay stays in the window manager's list until removed, so it is taken down here.
        ClipboardMonitor.removeOverlay();
    }

    /** The clipboard monitor's page, as a user who has the privileged service (root) opens it. */
    private PreferenceFragmentCompat openPage(Application app) throws InterruptedException {
        // Overlay permission is granted up front, because the monitor shows its window as an
        // overlay.
        ShadowSettings.setCanDrawOverlays(true);
        PermissionInfo permission = new PermissionInfo();
        permission.name = OsSupport.PERMISSION;
        permission.packageName = "moe.shizuku.privileged.api";
        shadowOf(app.getPackageManager()).addPermissionInfo(permission);
        shadowOf(app).grantPermissions(OsSupport.PERMISSION);
        // A fresh server per call; the same object is handed to OsSupport as the binder and kept
        // in the field for opNoted.
        server = new ServerStandIn(app, 13);
        OsSupport.onBinderReceived(server, 0, 13);
        Prefs.getPreferences().edit().putString("impl", "3").commit();

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class).setAction("rikka.appops.settings.CLIPBOARD_MONITOR")).setup().get();
        // The fragment appears asynchronously, so this waits up to 100 rounds of 20 ms (about 2 s)
        // plus looper idling; if none appears, the cast returns null.
        for (int i = 0; i < 100 && activity.getCurrentFragment() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return (PreferenceFragmentCompat) activity.getCurrentFragment();
    }

    /**
     * Drains the whole queue of started services and returns the last one, or null if there were
     * none; draining also means a later call sees only newer starts.
     */
    private static Intent lastStart(Application app) {
        Intent start = null;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            start = started;
        }
        return start;
    }
}
