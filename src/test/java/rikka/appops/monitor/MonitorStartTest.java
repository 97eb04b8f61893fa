/*
 * Checks how ActionHolder.instance turns stored settings into start and stop requests for
 * MonitorService. With usage monitoring on, the recorded start intent must carry the impl value,
 * the feature and option bits, and the usage filter split at commas into ExcludeParcelable
 * entries. Turning monitoring off must record a stop and no new start. With auto_recovery on, the
 * test starts MonitorService from the intent, checks that PackageChangeCallback.pending is set,
 * and reports a package change. After 500 ms of main-looper time it expects an AutoRecoveryService
 * start among the recorded services.
 */
package rikka.appops.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import android.os.Looper;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import rikka.appops.ActionHolder;
import rikka.appops.ExcludeParcelable;
import rikka.appops.PackageChangeCallback;
import rikka.appops.Prefs;

@RunWith(RobolectricTestRunner.class)
public class MonitorStartTest {

    @Test
    public void monitorSettingsStartTheMonitorService() {
        Application app = RuntimeEnvironment.getApplication();
        // Prefs.store is pointed at the "settings" file so the values written here are the ones
        // the following calls see.
        Prefs.store = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        Prefs.store.edit().putString("impl", "3").putBoolean("enable_usage_monitor", true)
                .putString("usage_monitor_filter", "0:com.example.a,10:com.example.b")
                .putString("clipboard_monitor_allow_timeout", "15").commit();

        // Robolectric records the start request instead of running the service, so the intent can
        // be inspected below.
        ActionHolder.instance.run();

        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("rikka.appops.monitor.MonitorService", intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("rikka.appops.extra.IMPL", -1));
        assertEquals(8, intent.getIntExtra("rikka.appops.extra.FEATURES", 0));
        // The expected options are the OR of three bits, 74 in total.
        assertEquals(64 | 8 | 2, intent.getIntExtra("rikka.appops.extra.OPTIONS", 0));
        ExcludeParcelable excluded = intent.getParcelableExtra("rikka.appops.extra.USAGE_EXCLUDE");
        // The comma-separated filter becomes one entry per item, in the order written.
        assertEquals(Arrays.asList("0:com.example.a", "10:com.example.b"), excluded.entries);

        Prefs.store.edit().putBoolean("enable_usage_monitor", false).commit();
        ActionHolder.instance.run();
        // With monitoring off, run() records only a stop, so the queue of starts is empty.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("rikka.appops.monitor.MonitorService", shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void withAutoRecoveryOnThePackageChangesTheServiceWatchesScheduleARecovery() {
        Application app = RuntimeEnvironment.getApplication();
        Prefs.store.edit().putString("impl", "3").putBoolean("auto_recovery", true).commit();
        ActionHolder.instance.run();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(16, intent.getIntExtra("rikka.appops.extra.FEATURES", 0));

        // The service is built from the recorded intent; starting it is what the pending check
        // after it depends on.
        Robolectric.buildService(MonitorService.class, intent).create().startCommand(0, 1);
        assertTrue(PackageChangeCallback.pending);
        PackageChangeCallback.INSTANCE.onPackageChanged("com.example.a", Process.myUserHandle());
        // Advances the main looper by 500 ms so the work scheduled by the package change can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Intent started;
        // Other services may have been recorded first, so the loop skips them until it finds
        // AutoRecoveryService or reaches the end.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !AutoRecoveryService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull(started);
    }
}
