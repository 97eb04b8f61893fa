/*
 * Checks that, with auto recovery on, a package change makes AutoRecoveryService apply each saved
 * ignored op again. Two apps are installed and three IgnoredOp rows are saved, one of them naming
 * an op this Android version lacks. A ServerStandIn binder is delivered. Turning auto_recovery on
 * records a MonitorService start, which the test replays. A package-added event then leads to an
 * AutoRecoveryService start, which is replayed too. The test polls the host's AppOpsManager for up
 * to five seconds until both apps read MODE_IGNORED, so the unknown op must not keep the valid
 * rows from being applied.
 */
package rikka.appops.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import moe.shizuku.server.ServerStandIn;
import rikka.appops.Contexts;
import rikka.appops.IgnoredOp;
import rikka.appops.OsSupport;
import rikka.appops.PackageChangeCallback;
import rikka.appops.Prefs;

@RunWith(RobolectricTestRunner.class)
public class AutoRecoveryServiceTest {

    /**
     * A minimal package is enough for the package manager to tie the name to the uid that the mode
     * checks use.
     */
    private static void install(Application app, String packageName, int uid) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = packageName;
        pi.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    /**
     * Drains recorded service starts, skipping starts of other classes, until it finds one for the
     * given class or runs out.
     */
    private static Intent nextStarted(Application app, Class<?> service) {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !service.getName().equals(started.getComponent().getClassName()));
        assertEquals(service.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void packageChangeAppliesTheSavedModesOfEachAppAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.example.cam", 10077);
        install(app, "com.example.mic", 10078);
        // Nothing in the test sets these ops directly, so MODE_IGNORED can only come from the
        // saved rows being applied.
        Contexts.application().getDatabase().getLastOpDao().insert(new IgnoredOp(0, "com.example.cam", "CAMERA"));
        // A row restored from a backup made on another Android version: an op this one lacks.
        Contexts.application().getDatabase().getLastOpDao().insert(new IgnoredOp(0, "com.example.cam", "NO_SUCH_OP"));
        Contexts.application().getDatabase().getLastOpDao().insert(new IgnoredOp(0, "com.example.mic", "RECORD_AUDIO"));
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        OsSupport.onBinderReceived(new ServerStandIn(app, 13), 0, 13);

        // Auto recovery turned on sets the monitor service up; it watches package changes. (A
        // monitor service of an earlier test registered its watcher on that test's host.)
        PackageChangeCallback.pending = false;
        Prefs.store.edit().putString("impl", "3").putBoolean("auto_recovery", true).commit();
        // Runs the work posted by the preference change, after which the MonitorService start has
        // been recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records startService, so the service is built from the recorded intent
        // and started by hand.
        Robolectric.buildService(MonitorService.class, nextStarted(app, MonitorService.class)).create().startCommand(0, 1);
        shadowOf(app.getSystemService(LauncherApps.class)).notifyPackageAdded("com.example.other");
        // Advances the main looper by 500 ms so work scheduled after the package event runs and
        // records the AutoRecoveryService start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Robolectric.buildService(AutoRecoveryService.class, nextStarted(app, AutoRecoveryService.class)).create().startCommand(0, 1);

        // The loop polls for up to 5000 ms, sleeping 50 ms and idling the main looper each round
        // so posted work keeps running. If time runs out, the asserts after the loop report the
        // failure.
        long deadline = System.currentTimeMillis() + 5000;
        while ((appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_CAMERA, 10077, "com.example.cam") != AppOpsManager.MODE_IGNORED
                || appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_RECORD_AUDIO, 10078, "com.example.mic") != AppOpsManager.MODE_IGNORED)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(AppOpsManager.MODE_IGNORED, appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_CAMERA, 10077, "com.example.cam"));
        assertEquals(AppOpsManager.MODE_IGNORED, appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_RECORD_AUDIO, 10078, "com.example.mic"));
    }
}
