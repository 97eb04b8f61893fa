/*
 * Checks that HomeActivity's navigation drawer switches the visible page. With the permission
 * granted and a ServerStandIn binder passed to OsSupport, the test waits for the second view
 * model's state resource to reach status 1 and checks that the "app" page is shown. It then opens
 * the drawer and invokes the permission menu item. It expects the "permission" page to be shown,
 * the "app" page hidden, and 1 stored under "home_type". noService destroys the activity and
 * clears the static binder.
 */
package rikka.appops.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PermissionInfo;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import moe.shizuku.server.ServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import rikka.appops.OsSupport;
import rikka.appops.Prefs;
import rikka.appops.R;

/**
 * The launcher with the privileged service (the stand-in) running: its drawer switches the pages.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private ActivityController<HomeActivity> screen;

    @After
    public void noService() {
        // The screen ends, so it stops observing the process's state.
        screen.pause().stop().destroy();
        OsSupport.binder = null;
    }

    @Test
    public void drawerSwitchesPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The implementation setting is stored before the activity is built, so it is in place
        // when the screen first starts.
        Prefs.getPreferences().edit().putString("impl", "3").apply();
        PermissionInfo permission = new PermissionInfo();
        permission.name = OsSupport.PERMISSION;
        permission.packageName = "moe.shizuku.privileged.api";
        shadowOf(app.getPackageManager()).addPermissionInfo(permission);
        shadowOf(app).grantPermissions(OsSupport.PERMISSION);
        // The binder is delivered before setup, so OsSupport already holds it when the screen
        // first reads its state.
        OsSupport.onBinderReceived(new ServerStandIn(app, 13), 2000, 13);

        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = screen.get();
        // The state resource is filled in after setup, so the test polls until it holds status 1
        // before checking the pages.
        AppOpsActivityTest.waitFor(() -> activity.getViewModel2().state.getValue() != null
                && ((rikka.appops.Resource) activity.getViewModel2().state.getValue()).status == 1);
        Fragment appPage = activity.getSupportFragmentManager().findFragmentByTag("app");
        assertTrue(appPage.isAdded() && !appPage.isHidden());

        // Passing false opens the drawer without animation, so a single idle of the main looper
        // settles it.
        activity.drawerBinding.drawerLayout.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.drawerBinding.drawerLayout.isDrawerOpen(GravityCompat.START));
        // performIdentifierAction invokes the item as a tap would, running the activity's
        // item-selected handling.
        activity.drawerBinding.navigationView.getMenu().performIdentifierAction(R.id.menu_permission_view, 0);
        ShadowLooper.idleMainLooper();

        Fragment permissionPage = activity.getSupportFragmentManager().findFragmentByTag("permission");
        assertTrue(permissionPage.isAdded() && !permissionPage.isHidden());
        // The previous page stays added but hidden, so the same fragment instance is checked
        // again.
        assertTrue(appPage.isHidden());
        // home_type records the selected page. The test expects 1 after choosing the permission
        // page.
        assertEquals(1, Prefs.getPreferences().getInt("home_type", 0));
    }
}
