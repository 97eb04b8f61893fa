package rikka.appops.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import moe.shizuku.server.ServerStandIn;
import rikka.appops.Contexts;
import rikka.appops.IgnoredOp;
import rikka.appops.OsSupport;
import rikka.appops.Prefs;

@RunWith(RobolectricTestRunner.class)
public class AutoRecoveryServiceTest {

    @Test
    public void scheduledRecoveryAppliesTheSavedModesAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Prefs.store.edit().putString("impl", "3").commit();
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.cam";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = "com.example.cam";
        pi.applicationInfo.uid = 10077;
        shadowOf(app.getPackageManager()).installPackage(pi);
        Contexts.application().getDatabase().getLastOpDao().insert(new IgnoredOp(0, "com.example.cam", "CAMERA"));
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        OsSupport.onBinderReceived(new ServerStandIn(app, 13), 0, 13);

        AutoRecoveryService.Scheduler.schedule(0L);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !AutoRecoveryService.class.getName().equals(started.getComponent().getClassName()));
        assertEquals(AutoRecoveryService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AutoRecoveryService.class, started).create().startCommand(0, 1);

        long deadline = System.currentTimeMillis() + 5000;
        while (appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_CAMERA, 10077, "com.example.cam") != AppOpsManager.MODE_IGNORED
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(AppOpsManager.MODE_IGNORED, appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_CAMERA, 10077, "com.example.cam"));
    }
}
