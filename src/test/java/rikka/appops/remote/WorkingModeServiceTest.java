/*
 * Checks which AppOpsService OsSupport puts into ViewUtils.appOpsService for a given impl
 * preference, and what that service does to the system modes. chooseMode commits impl first and
 * only then delivers the binder, so onBinderReceived sees the new value. The value 3 yields
 * AppOpsServiceImpl, which sets, reads and resets modes through the binder. The value 1 yields
 * NoOpAppOpsService, whose setMode leaves camera at its default. A third test drops the binder
 * after the service is chosen and expects a RemoteException.
 */
package rikka.appops.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.RemoteException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import moe.shizuku.server.ServerStandIn;
import rikka.appops.AppOpsConnector;
import rikka.appops.AppOpsService;
import rikka.appops.AppOpsServiceImpl;
import rikka.appops.NoOpAppOpsService;
import rikka.appops.OsSupport;
import rikka.appops.PackageOps;
import rikka.appops.Prefs;
import rikka.appops.ViewUtils;

@RunWith(RobolectricTestRunner.class)
public class WorkingModeServiceTest {

    private static final String PACKAGE = "com.example.camera";
    private static final int UID = 10123;

    private Application app;
    private AppOpsManager appOps;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Prefs.store = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        appOps = app.getSystemService(AppOpsManager.class);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.uid = UID;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Both process-wide fields are cleared so a service chosen in one test does not carry into
        // the next.
        AppOpsConnector.INSTANCE = null;
        ViewUtils.appOpsService = null;
    }

    private AppOpsService chooseMode(String impl) {
        Prefs.store.edit().putString("impl", impl).commit();
        OsSupport.onBinderReceived(new ServerStandIn(app, 13), 0, 13);
        // The service is read from ViewUtils after onBinderReceived, since that call is what fills
        // the field.
        return ViewUtils.appOpsService;
    }

    @Test
    public void privilegedServiceModeSetsAndReadsModesInTheSystem() throws Exception {
        AppOpsService service = chooseMode("3");
        assertTrue(service instanceof AppOpsServiceImpl);

        service.setMode(AppOpsManager.OP_CAMERA, UID, PACKAGE, AppOpsManager.MODE_IGNORED);
        assertEquals(AppOpsManager.MODE_IGNORED, appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_CAMERA, UID, PACKAGE));
        List<PackageOps> ops = service.getOpsForPackage(UID, PACKAGE);
        assertEquals(AppOpsManager.MODE_IGNORED, ops.get(0).getOp(AppOpsManager.OP_CAMERA).getMode());

        // resetAllModes for user 0 and the package puts camera back to its default mode in the
        // system.
        service.resetAllModes(0, PACKAGE);
        assertEquals(AppOpsManager.opToDefaultMode(AppOpsManager.OP_CAMERA),
                appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_CAMERA, UID, PACKAGE));
    }

    @Test
    public void otherModesSetNothing() throws Exception {
        AppOpsService service = chooseMode("1");
        assertTrue(service instanceof NoOpAppOpsService);
        service.setMode(AppOpsManager.OP_CAMERA, UID, PACKAGE, AppOpsManager.MODE_IGNORED);
        assertEquals(AppOpsManager.opToDefaultMode(AppOpsManager.OP_CAMERA),
                appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_CAMERA, UID, PACKAGE));
    }

    @Test(expected = RemoteException.class)
    public void privilegedServiceMissing() throws Exception {
        AppOpsService service = chooseMode("3");
        // Clearing the binder after the service is built makes the next call fail with
        // RemoteException, which the test annotation expects.
        OsSupport.binder = null;
        service.getOpsForPackage(UID, PACKAGE);
    }
}
