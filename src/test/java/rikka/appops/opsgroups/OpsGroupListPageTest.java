/*
 * Installs three apps with their ops ignored, two requesting camera and one fine location, and
 * connects the app ops service through OsSupport and AppOpsConnector. It then adds
 * OpsGroupListFragment to Host and waits until all nine group rows are bound. Each row's summary
 * counts the group's apps, and a tap on a row yields an intent for OpsGroupAppListActivity that
 * carries the row position. The static service handles are cleared in tearDown, which the test
 * also runs first, and every screen started through start is ended there.
 */
package rikka.appops.opsgroups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.view.Menu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import moe.shizuku.server.ServerStandIn;
import rikka.appops.AppOpsActivity;
import rikka.appops.AppOpsConnector;
import rikka.appops.AppOpsRemoteHolder;
import rikka.appops.OpsGroupListFragment;
import rikka.appops.OsSupport;
import rikka.appops.Prefs;
import rikka.appops.R;
import rikka.appops.ViewUtils;

/**
 * The drawer's permission view: the op groups with the installed apps that have their ops; a tap
 * on a group opens that group's app list.
 */
@RunWith(RobolectricTestRunner.class)
public class OpsGroupListPageTest {

    /** The pages' base screen with the home screen's menu, which the page's options act on. */
    public static class Host extends AppOpsActivity {
        /**
         * Inflates the home menu and returns true so the menu is shown.
         */
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            getMenuInflater().inflate(R.menu.home, menu);
            return true;
        }
    }

    /**
     * Controllers of the activities started through start, in start order, ended one by one in
     * tearDown.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> screens = new java.util.ArrayList<>();

    /**
     * Records the controller before setup, so the screen is still ended in tearDown when setup or
     * a later step throws.
     */
    private <T extends android.app.Activity> T start(org.robolectric.android.controller.ActivityController<T> screen) {
        screens.add(screen);
        return screen.setup().get();
    }

    @After
    public void tearDown() {
        // The screens end, so they stop observing the process's state.
        for (org.robolectric.android.controller.ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
        // The static handles are cleared after the screens end, so the next test connects from
        // null fields.
        OsSupport.binder = null;
        AppOpsConnector.INSTANCE = null;
        AppOpsRemoteHolder.service = null;
        ViewUtils.appOpsService = null;
    }

    /**
     * Up to 250 rounds of a 20 ms sleep plus a main-looper idle, about 5 seconds in all, then
     * asserts the condition.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Adds a package requesting one permission and sets the given op to ignored for its uid.
     */
    private static void install(Application app, String packageName, int uid, String permission, int op) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.requestedPermissions = new String[]{permission};
        shadowOf(app.getPackageManager()).installPackage(info);
        app.getSystemService(AppOpsManager.class).setMode(op, uid, packageName, AppOpsManager.MODE_IGNORED);
    }

    @Test
    public void groupsShowTheirAppsAndOpenTheGroupAppList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears anything an earlier test left in the static handles before this test sets up its
        // own.
        tearDown();
        install(app, "com.example.camera", 10101, Manifest.permission.CAMERA, AppOpsManager.OP_CAMERA);
        install(app, "com.example.camera2", 10103, Manifest.permission.CAMERA, AppOpsManager.OP_CAMERA);
        install(app, "com.example.maps", 10102, Manifest.permission.ACCESS_FINE_LOCATION, AppOpsManager.OP_FINE_LOCATION);
        Prefs.getPreferences().edit().putString("impl", "3").commit();
        // Declares the permission named by OsSupport.PERMISSION and grants it to the app before
        // the binder is handed over.
        PermissionInfo permission = new PermissionInfo();
        permission.name = OsSupport.PERMISSION;
        permission.packageName = "moe.shizuku.privileged.api";
        shadowOf(app.getPackageManager()).addPermissionInfo(permission);
        shadowOf(app).grantPermissions(OsSupport.PERMISSION);
        OsSupport.onBinderReceived(new ServerStandIn(app, 13), 0, 13);
        // The privileged service runs the app's remote service (here on this thread, as the
        // stand-in makes it in this process).
        AppOpsConnector.ensureConnected();

        AppOpsActivity activity = start(Robolectric.buildActivity(Host.class));
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, new OpsGroupListFragment()).commitNow();
        RecyclerView list = activity.findViewById(android.R.id.list);
        // Nine is the size of the group table; row 1 must also be bound because it is clicked
        // below.
        waitFor(() -> list.getAdapter().getItemCount() == 9 && list.findViewHolderForAdapterPosition(1) != null);

        // group 0 is location, 1 camera, 2 microphone
        assertEquals("1 app", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(android.R.id.summary)).getText().toString());
        // Camera and camera2 both request camera, so row 1 counts two apps in the plural form, and
        // row 2 has none and shows 0 apps.
        assertEquals("2 apps", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(android.R.id.summary)).getText().toString());
        assertEquals("0 apps", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(android.R.id.summary)).getText().toString());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Robolectric records started activities instead of launching them, so the intent is read
        // back from the shadow.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("rikka.appops.home.opslist.OpsGroupAppListActivity", intent.getComponent().getClassName());
        // The index extra is the clicked row's position, 1 for the camera group.
        assertEquals(1, intent.getIntExtra("index", -1));
    }
}
