/*
 * Checks that choosing a second user in HomeActivity's drawer retargets the app list and mode
 * edits at that user's uids. The test adds user 10, installs one app under uid 10102, and delivers
 * a ServerStandIn binder. After the list shows the app, it selects user 10 in the users submenu
 * and calls the list's refresh listener directly. Once the only entry carries
 * UserHandle.getUid(10, 10102), FirstStartTest.pickCameraMode sets CAMERA to MODE_IGNORED. The
 * test then checks that the user-10 uid got the mode while uid 10102 still reads MODE_ALLOWED.
 * noService also removes editing_userId so the chosen user does not carry into other tests.
 */
package rikka.appops.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.os.UserHandle;
import android.os.UserManager;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import moe.shizuku.server.ServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import rikka.appops.AppEntry;
import rikka.appops.AppListAdapter;
import rikka.appops.AppListFragment;
import rikka.appops.OsSupport;
import rikka.appops.Prefs;
import rikka.appops.R;
import rikka.appops.appdetail.AppDetailActivity;

/**
 * A host with a work profile: the user picked in the drawer has the app list's apps under its own
 * uids, so a mode set from one of them lands on that user's copy of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondUserTest {

    private ActivityController<HomeActivity> home;
    private ActivityController<AppDetailActivity> detail;

    @After
    public void noService() {
        home.pause().stop().destroy();
        if (detail != null) {
            detail.pause().stop().destroy();
        }
        OsSupport.binder = null;
        // commit writes synchronously, so the removal is on disk before the next test reads the
        // preferences.
        Prefs.getPreferences().edit().remove("editing_userId").commit();
    }

    @Test
    public void modeSetForTheChosenUsersApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        rikka.appops.AppOpsConnector.INSTANCE = null;
        rikka.appops.InstanceCache.INSTANCE.cache.clear();
        // commit rather than apply makes the value readable as soon as the activity is built.
        Prefs.getPreferences().edit().putString("impl", "3").commit();
        PermissionInfo permission = new PermissionInfo();
        permission.name = OsSupport.PERMISSION;
        permission.packageName = "moe.shizuku.privileged.api";
        shadowOf(app.getPackageManager()).addPermissionInfo(permission);
        shadowOf(app).grantPermissions(OsSupport.PERMISSION);
        // Adding user 10 gives the users submenu an item that the test later invokes by id 10.
        shadowOf(app.getSystemService(UserManager.class)).addUser(10, "Work profile", 0);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.recorder";
        info.requestedPermissions = new String[]{"android.permission.CAMERA"};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Pocket Recorder";
        info.applicationInfo.uid = 10102;
        info.applicationInfo.targetSdkVersion = 30;
        shadowOf(app.getPackageManager()).installPackage(info);
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        OsSupport.onBinderReceived(new ServerStandIn(app, 13), 2000, 13);

        home = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = home.get();
        AppOpsActivityTest.waitFor(() -> {
            AppListFragment page = (AppListFragment) activity.getSupportFragmentManager().findFragmentByTag("app");
            return page != null && page.adapter.getValue() != null
                    && ((AppListAdapter) page.adapter.getValue()).items.size() == 1;
        });

        // Users, then the work profile; a pull to refresh loads its apps.
        activity.drawerBinding.navigationView.getMenu().findItem(R.id.menu_users).getSubMenu().performIdentifierAction(10, 0);
        // Runs the work posted by the selection so the stored user id and the action bar subtitle
        // can be checked.
        ShadowLooper.idleMainLooper();
        assertEquals(10, Prefs.getEditingUserId());
        assertEquals("Work profile", String.valueOf(activity.getSupportActionBar().getSubtitle()));
        AppListFragment page = (AppListFragment) activity.getSupportFragmentManager().findFragmentByTag("app");
        // The listener is read from SwipeRefreshLayout's private mListener field because
        // setRefreshing(true) does not notify it. Calling onRefresh runs the same load that a pull
        // would.
        java.lang.reflect.Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(page.binding.swipeRefreshLayout)).onRefresh();
        // UserHandle.getUid computes userId * 100000 + appId, which gives 1010102 here.
        int workUid = UserHandle.getUid(10, 10102);
        // The test waits until the reloaded single entry carries the work uid, which shows the
        // list now reads user 10's packages.
        AppOpsActivityTest.waitFor(() -> {
            java.util.List<?> items = ((AppListAdapter) page.adapter.getValue()).items;
            return items.size() == 1 && ((AppEntry) items.get(0)).uid == workUid;
        });

        // The app's detail, from the list: CAMERA set to ignore lands on the work profile's uid.
        detail = FirstStartTest.pickCameraMode(activity, AppOpsManager.MODE_IGNORED);
        AppOpsActivityTest.waitFor(() -> appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_CAMERA, workUid, info.packageName)
                == AppOpsManager.MODE_IGNORED);
        // The primary user's uid must still read MODE_ALLOWED, which shows the edit did not touch
        // that copy of the app.
        assertEquals(AppOpsManager.MODE_ALLOWED, appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_CAMERA, 10102, info.packageName));
    }
}
