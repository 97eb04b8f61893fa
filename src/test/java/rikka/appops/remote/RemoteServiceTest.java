/*
 * Drives the remote app-ops service through its Binder interface and checks the effect in the
 * system AppOpsManager. setUp installs one package with a uid and a requested camera permission,
 * and hands OsSupport a ServerStandIn. connect resets AppOpsConnector, connects again and wraps
 * the connector's binder in the generated Stub.Proxy, so every call is marshalled as a
 * transaction. Tests that write modes first send a bundle with a9 (and in one case a8). They then
 * compare the modes written by reportEvent and submitRequest with unsafeCheckOpRawNoThrow and with
 * what queryItems and fetchItem return.
 */
package rikka.appops.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import moe.shizuku.server.ServerStandIn;
import rikka.appops.AppOpsConnector;
import rikka.appops.IAppOpsRemoteService;
import rikka.appops.OsSupport;
import rikka.appops.PackageOps;
import rikka.appops.ParcelableList;
import rikka.appops.Prefs;
import rikka.appops.UidState;

@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {

    private static final String PACKAGE = "com.example.camera";
    private static final int UID = 10123;

    private Application app;
    private AppOpsManager appOps;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Prefs.store points at the settings file before anything reads preferences; Robolectric
        // gives each test fresh app data, so no setting carries over.
        Prefs.store = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        appOps = app.getSystemService(AppOpsManager.class);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.uid = UID;
        // Requesting camera matters in the permission test: a grant succeeds for this package but
        // is refused for the second package, which requests nothing.
        info.requestedPermissions = new String[]{"android.permission.CAMERA"};
        shadowOf(app.getPackageManager()).installPackage(info);
        OsSupport.onBinderReceived(new ServerStandIn(app, 13), 0, 13);
    }

    private IAppOpsRemoteService connect() throws Exception {
        // Clearing INSTANCE makes ensureConnected connect anew instead of reusing a connection
        // from an earlier test.
        AppOpsConnector.INSTANCE = null;
        AppOpsConnector.ensureConnected();
        // Calls go through the client proxy as Binder transactions that the remote service answers.
        return new IAppOpsRemoteService.Stub.Proxy(AppOpsConnector.INSTANCE.asBinder());
    }

    @Test
    public void remoteCallsLandInTheSystemService() throws Exception {
        IAppOpsRemoteService remote = connect();
        Bundle state = new Bundle();
        // An empty int array under a9 is sent before the mode calls in both tests that write modes
        // through the proxy.
        state.putIntArray("a9", new int[0]);
        remote.sendBundle(state);

        // reportEvent writes the mode at once: the system reads ignored right after, and
        // queryItems returns it in the first PackageOps for this uid and package.
        remote.reportEvent(AppOpsManager.OP_CAMERA, UID, PACKAGE, AppOpsManager.MODE_IGNORED);
        assertEquals(AppOpsManager.MODE_IGNORED, appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_CAMERA, UID, PACKAGE));
        List<PackageOps> ops = remote.queryItems(UID, PACKAGE, null);
        assertEquals(AppOpsManager.MODE_IGNORED, ops.get(0).getOp(AppOpsManager.OP_CAMERA).getMode());

        // submitRequest takes a list of UidState entries (op, mode, flag), user 0 and the
        // permissions to change. With an empty permission array only the op changes, here from
        // ignored back to allowed.
        remote.submitRequest(UID, PACKAGE, new ParcelableList<>(Collections.singletonList(
                new UidState(AppOpsManager.OP_CAMERA, AppOpsManager.MODE_ALLOWED, false))), 0, new String[0]);
        assertEquals(AppOpsManager.MODE_ALLOWED, appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_CAMERA, UID, PACKAGE));
        PackageOps packageOps = remote.fetchItem(PACKAGE, UID, 0, new String[]{"android.permission.CAMERA"});
        assertEquals(AppOpsManager.MODE_ALLOWED, packageOps.getOp(AppOpsManager.OP_CAMERA).getMode());

        // After applyValues, both fetchItems for the uid and queryRange from zero to now come back
        // empty in this setup.
        remote.applyValues(AppOpsManager.OP_CAMERA, UID, AppOpsManager.MODE_ALLOWED);
        assertEquals(0, remote.fetchItems(UID, null).size());
        assertEquals(0, remote.queryRange(0, System.currentTimeMillis()).items.size());
    }

    @Test
    public void deferredWithoutPurchaseWritesNoModesAndShowsDefaults() throws Exception {
        IAppOpsRemoteService remote = connect();
        Bundle state = new Bundle();
        state.putIntArray("a9", new int[0]);
        // With a8 set true, submitRequest does not write the allowed mode: the system keeps the
        // ignored mode from reportEvent, while fetchItem reports camera at its default mode rather
        // than the stored one.
        state.putBoolean("a8", true);
        remote.sendBundle(state);
        remote.reportEvent(AppOpsManager.OP_CAMERA, UID, PACKAGE, AppOpsManager.MODE_IGNORED);

        remote.submitRequest(UID, PACKAGE, new ParcelableList<>(Collections.singletonList(
                new UidState(AppOpsManager.OP_CAMERA, AppOpsManager.MODE_ALLOWED, false))), 0, new String[0]);
        assertEquals(AppOpsManager.MODE_IGNORED, appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_CAMERA, UID, PACKAGE));
        PackageOps packageOps = remote.fetchItem(PACKAGE, UID, 0, new String[]{"android.permission.CAMERA"});
        assertEquals(AppOpsManager.opToDefaultMode(AppOpsManager.OP_CAMERA), packageOps.getOp(AppOpsManager.OP_CAMERA).getMode());
    }

    @Test
    public void runtimePermissionFollowsItsOpAndARefusedGrantStillSetsTheOp() throws Exception {
        PermissionInfo camera = new PermissionInfo();
        camera.name = "android.permission.CAMERA";
        // A dangerous protection level makes camera a runtime permission in the package manager,
        // which submitRequest grants or revokes alongside the op.
        camera.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(app.getPackageManager()).addPermissionInfo(camera);
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        // A second package with the next uid and no requested permissions.
        other.applicationInfo.uid = UID + 1;
        shadowOf(app.getPackageManager()).installPackage(other);
        IAppOpsRemoteService remote = connect();
        String[] permissions = {"android.permission.CAMERA"};

        // Setting camera to allowed with the permission listed also grants the permission to the
        // package that requested it.
        remote.submitRequest(UID, PACKAGE, new ParcelableList<>(Collections.singletonList(
                new UidState(AppOpsManager.OP_CAMERA, AppOpsManager.MODE_ALLOWED, false))), 0, permissions);
        assertEquals(PackageManager.PERMISSION_GRANTED, app.getPackageManager().checkPermission(camera.name, PACKAGE));

        // The other package never requested the permission, so the system refuses the grant.
        remote.submitRequest(UID + 1, other.packageName, new ParcelableList<>(Collections.singletonList(
                new UidState(AppOpsManager.OP_CAMERA, AppOpsManager.MODE_IGNORED, false))), 0, permissions);
        // The op is still written as ignored even though the permission change for this package is
        // refused, and the permission stays denied.
        assertEquals(AppOpsManager.MODE_IGNORED, appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_CAMERA, UID + 1, other.packageName));
        assertEquals(PackageManager.PERMISSION_DENIED, app.getPackageManager().checkPermission(camera.name, other.packageName));
    }
}
