/*
 * Drives a first start of HomeActivity under Robolectric and checks that a mode chosen on the
 * detail screen reaches the host's AppOpsManager. The test clears the connector and instance
 * cache, registers and grants OsSupport.PERMISSION, and installs one app whose CAMERA op starts as
 * ignored. It then selects the first working mode and confirms it. Once the app list shows that
 * single app, pickCameraMode opens the app, sets CAMERA to MODE_DEFAULT in the edit dialog, and
 * the test waits until the host reports that mode. noService destroys both screens and clears the
 * static OsSupport.binder.
 */
package rikka.appops.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import rikka.appops.AppDetailFragment;
import rikka.appops.AppListAdapter;
import rikka.appops.AppListFragment;
import rikka.appops.AppOpsEditDialog;
import rikka.appops.OpIconMap;
import rikka.appops.OsSupport;
import rikka.appops.R;
import rikka.appops.appdetail.AppDetailActivity;

/**
 * A fresh install with the privileged service (the stand-in) running and this app allowed in it:
 * the working mode picked in the chooser is used at once, so a mode set from the app list's detail
 * screen reaches the host.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    private ActivityController<HomeActivity> home;
    private ActivityController<AppDetailActivity> detail;

    @After
    public void noService() {
        home.pause().stop().destroy();
        if (detail != null) {
            detail.pause().stop().destroy();
        }
        // OsSupport.binder is static, so it keeps its value across tests unless it is reset here.
        OsSupport.binder = null;
    }

    @Test
    public void chosenModeSetsAppModesAtOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The static connector and instance cache are reset so this test builds them anew instead
        // of reusing objects from an earlier test.
        rikka.appops.AppOpsConnector.INSTANCE = null;
        rikka.appops.InstanceCache.INSTANCE.cache.clear();
        PermissionInfo permission = new PermissionInfo();
        permission.name = OsSupport.PERMISSION;
        permission.packageName = "moe.shizuku.privileged.api";
        // The permission has to be known to the package manager before grantPermissions can grant
        // it to the app.
        shadowOf(app.getPackageManager()).addPermissionInfo(permission);
        shadowOf(app).grantPermissions(OsSupport.PERMISSION);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.camera";
        info.requestedPermissions = new String[]{"android.permission.CAMERA"};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Camera";
        // The same uid, 10123, is used for setMode and for the final check, so all three values
        // must agree.
        info.applicationInfo.uid = 10123;
        info.applicationInfo.targetSdkVersion = 30;
        shadowOf(app.getPackageManager()).installPackage(info);
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // The op starts as MODE_IGNORED, so a later MODE_DEFAULT reading can only come from the
        // mode this test sets.
        appOps.setMode(AppOpsManager.OP_CAMERA, 10123, info.packageName, AppOpsManager.MODE_IGNORED);

        home = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = home.get();
        // The chooser appears after setup rather than during it, so the test polls until its
        // scroll view is visible.
        AppOpsActivityTest.waitFor(() -> activity.workingModesBinding != null
                && activity.workingModesBinding.scrollView.getVisibility() == View.VISIBLE);
        // The test selects the first working mode in the container and then taps the title view.
        // The test relies on that tap to apply the choice before the list loads.
        activity.workingModesBinding.container.getChildAt(0).performClick();
        activity.workingModesBinding.titleView.performClick();

        // The home page lists the app; a tap opens its detail screen.
        AppOpsActivityTest.waitFor(() -> {
            AppListFragment page = (AppListFragment) activity.getSupportFragmentManager().findFragmentByTag("app");
            return page != null && page.adapter.getValue() != null
                    && ((AppListAdapter) page.adapter.getValue()).items.size() == 1;
        });
        // MODE_DEFAULT differs from the starting MODE_IGNORED, so the wait below can only succeed
        // once the dialog's choice has been written.
        detail = pickCameraMode(activity, AppOpsManager.MODE_DEFAULT);
        // The mode may be written after the click returns, so the raw mode is polled rather than
        // read once.
        AppOpsActivityTest.waitFor(() -> appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_CAMERA, 10123, info.packageName)
                == AppOpsManager.MODE_DEFAULT);
    }

    /**
     * Taps the app list's first app, starts its detail screen from the intent the list sent, and
     * picks the mode for CAMERA in its edit dialog.
     */
    static ActivityController<AppDetailActivity> pickCameraMode(HomeActivity activity, int mode) throws InterruptedException {
        // Robolectric does not lay out this RecyclerView by itself, so it is measured and laid out
        // at a fixed 1080x2000. Without that layout, findViewHolderForAdapterPosition would find
        // no holder.
        RecyclerView list = ((AppListFragment) activity.getSupportFragmentManager().findFragmentByTag("app")).binding.list;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records the intent passed to startActivity instead of launching it. The
        // intent is fetched here and used to build the detail screen.
        Intent opened = shadowOf(activity).getNextStartedActivity();

        ActivityController<AppDetailActivity> detail = Robolectric.buildActivity(AppDetailActivity.class, opened).setup();
        AppDetailFragment fragment = (AppDetailFragment) detail.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView ops = fragment.binding.recyclerView;
        // The op rows appear only after loading, so each poll lays the list out again at 5000 px
        // tall. It then looks up the CAMERA row by the stable id 1000 + OP_CAMERA that the detail
        // adapter is expected to assign.
        AppOpsActivityTest.waitFor(() -> {
            ops.measure(0, 0);
            ops.layout(0, 0, 1080, 5000);
            return ops.findViewHolderForItemId(1000L + AppOpsManager.OP_CAMERA) != null;
        });
        ops.findViewHolderForItemId(1000L + AppOpsManager.OP_CAMERA).itemView.performClick();
        // Runs the posted dialog transaction so the dialog can be found by its tag.
        ShadowLooper.idleMainLooper();
        AppOpsEditDialog dialog = (AppOpsEditDialog) detail.get().getSupportFragmentManager().findFragmentByTag("AppOpsEditDialog");
        String chosen = OpIconMap.getModeLabel(mode, activity);
        ViewGroup options = dialog.mBinding.itemContainer;
        // Every option whose text starts with the label is clicked. If none matches, nothing is
        // clicked and the mode stays as it was.
        for (int i = 0; i < options.getChildCount(); i++) {
            // An option's label may be followed by a note (a second line).
            if (((CheckedTextView) options.getChildAt(i)).getText().toString().startsWith(chosen)) {
                options.getChildAt(i).performClick();
            }
        }
        // The controller is returned so the caller can keep it and destroy it in its own @After
        // method.
        return detail;
    }
}
