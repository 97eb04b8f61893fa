/*
 * Starts HomeActivity, which the tests use as an AppOpsActivity, and checks which page it shows by
 * the visibility of its view bindings. Without a service the working-mode chooser shows first, and
 * choosing a mode leads to the failure page. With a binder given to OsSupport through
 * serviceRunning, the page depends on whether this app holds the service permission.
 * OsSupport.binder and UpdateChecker.updateInfo are static, so noService destroys the screen and
 * resets both after every test. waitFor advances the main looper a little on each round, so posted
 * and delayed UI changes can land.
 */
package rikka.appops.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PermissionInfo;
import android.view.View;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import moe.shizuku.server.ServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import rikka.appops.AppOpsActivity;
import rikka.appops.OsSupport;
import rikka.appops.Prefs;
import rikka.appops.R;
import rikka.appops.RootStateHolder;
import rikka.appops.UpdateChecker;
import rikka.appops.model.LatestVersionInfo;

/**
 * The base page of the launcher (HomeActivity over AppOpsActivity): the working-mode chooser and failure page without a privileged
 * service, the content once the service (the stand-in) is there.
 */
@RunWith(RobolectricTestRunner.class)
public class AppOpsActivityTest {

    /**
     * Kept so that noService can take the screen through pause, stop and destroy after each test.
     */
    private ActivityController<HomeActivity> screen;

    private AppOpsActivity start() {
        screen = Robolectric.buildActivity(HomeActivity.class);
        // setup runs the activity through create, start and resume before the page checks begin.
        return screen.setup().get();
    }

    @After
    public void noService() {
        // The screen ends, so it stops observing the process's state.
        screen.pause().stop().destroy();
        // A binder left behind would make the next test start with a service.
        OsSupport.binder = null;
        // The update state is process-wide: back to a version that shows no banner.
        UpdateChecker.updateInfo.setValue(new LatestVersionInfo());
    }

    /**
     * Unlike a plain idle, each round advances the main looper's clock by 20 ms, so delayed posts
     * run too; 250 rounds give about five seconds before the final assert fails.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void withoutServiceChooserThenFailurePage() throws Exception {
        AppOpsActivity activity = start();
        waitFor(() -> activity.workingModesBinding != null
                && activity.workingModesBinding.scrollView.getVisibility() == View.VISIBLE);

        // Clicking the chooser's first row and then its title leaves working mode 3 stored, and
        // the chooser is hidden afterwards.
        activity.workingModesBinding.container.getChildAt(0).performClick();
        activity.workingModesBinding.titleView.performClick();
        assertEquals(3, Prefs.getWorkingMode());

        // No manager app, no service: the failure page with the ways to start one.
        waitFor(() -> activity.failedBinding != null && activity.failedBinding.root.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.workingModesBinding.scrollView.getVisibility());
        // The failure page's title is working_mode_title filled with the shizuku_mode string.
        assertEquals(activity.getString(R.string.working_mode_title, activity.getString(R.string.shizuku_mode)),
                activity.failedBinding.titleView.getText().toString());
        // A rooted host gets the root-module way first, then the other three.
        boolean rooted = RootStateHolder.rooted.getValue();
        // rooted depends on the host the tests run on, so each expectation here has a rooted and
        // an unrooted form.
        assertEquals(rooted ? activity.getString(R.string.working_mode_button_sui) : activity.getString(R.string.working_mode_button_download_format, "Shizuku"),
                activity.failedBinding.button1.getText().toString());
        // button4 shows only on a rooted host.
        assertEquals(rooted ? View.VISIBLE : View.GONE, activity.failedBinding.button4.getVisibility());

        // With the Play Store there, the download button opens the manager app's store page.
        android.content.pm.PackageInfo store = new android.content.pm.PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new android.content.pm.ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(activity.getPackageManager()).installPackage(store);
        // Drains the started-activity queue, so the next read sees only what the download click
        // starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        (rooted ? activity.failedBinding.button2 : activity.failedBinding.button1).performClick();
        // The download button is the second on a rooted host and the first otherwise; either way
        // it opens the manager package's store page.
        assertEquals("market://details?id=moe.shizuku.privileged.api",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void updateBannerUntilIgnored() throws Exception {
        AppOpsActivity activity = start();
        // This version (1708) announced shows no banner.
        UpdateChecker.updateInfo.setValue(new Gson().fromJson("{\"name\": \"8.0\", \"code\": 1708, \"text\": {\"en\": \"x\"}}", LatestVersionInfo.class));
        // The update binding may not be inflated yet, so null counts as no banner.
        assertTrue(activity.updateBinding == null || activity.updateBinding.root.getVisibility() != View.VISIBLE);
        // %%%NAME%%% in the text is replaced by the name field, giving Version 9.0 is out.
        LatestVersionInfo info = new Gson().fromJson("{\"name\": \"9.0\", \"code\": 1800,"
                + " \"text\": {\"en\": \"Version %%%NAME%%% is out\"}, \"download_button\": {\"en\": \"Download\"},"
                + " \"ignore_button\": {\"en\": \"Ignore\"}, \"ignoreable\": true}", LatestVersionInfo.class);
        // setValue on the main thread reaches the resumed screen's observer at once, so the banner
        // is checked without waiting.
        UpdateChecker.updateInfo.setValue(info);
        assertEquals(View.VISIBLE, activity.updateBinding.root.getVisibility());
        assertEquals("Version 9.0 is out", activity.updateBinding.messageView.getText().toString());

        activity.updateBinding.ignoreButton.performClick();
        // ignoreable is true, so the ignore button hides the banner.
        assertEquals(View.GONE, activity.updateBinding.root.getVisibility());
        // The ignored version stays hidden when it is announced again.
        UpdateChecker.updateInfo.setValue(info);
        // Announcing the same code, 1800, again leaves the banner hidden.
        assertEquals(View.GONE, activity.updateBinding.root.getVisibility());
    }

    /** The privileged service (the stand-in, as adb) running, its manager app's permission declared. */
    static Application serviceRunning(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        Prefs.getPreferences().edit().putString("impl", "3").apply();
        PermissionInfo permission = new PermissionInfo();
        permission.name = OsSupport.PERMISSION;
        permission.packageName = "moe.shizuku.privileged.api";
        // Declared under the manager's package in every case; granted alone decides whether this
        // app holds the permission.
        shadowOf(app.getPackageManager()).addPermissionInfo(permission);
        if (granted) {
            shadowOf(app).grantPermissions(OsSupport.PERMISSION);
        }
        OsSupport.onBinderReceived(new ServerStandIn(app, 13), 2000, 13);
        return app;
    }

    @Test
    public void serviceRefusesThisAppDeniedPage() throws Exception {
        // The service is running, but this app has not been granted its permission.
        serviceRunning(false);
        AppOpsActivity activity = start();
        waitFor(() -> activity.failedBinding != null && activity.failedBinding.root.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.shizuku_mode_error_user_denied_permission),
                activity.failedBinding.messageText.getText().toString());
        // On the denied page the first button offers root mode.
        assertEquals(activity.getString(R.string.working_mode_button_root), activity.failedBinding.button1.getText().toString());
    }

    @Test
    public void withServiceTheContentShows() throws Exception {
        // Granted, so the content should load.
        serviceRunning(true);

        AppOpsActivity activity = start();
        // Waits until the view model's UI state reports status 1; by then the loading layout is
        // hidden and neither the failure page nor the chooser has been inflated.
        waitFor(() -> activity.getViewModel().getUiState().getValue() != null
                && activity.getViewModel().getUiState().getValue().status == 1);
        assertEquals(View.GONE, activity.loadingBinding.rootLayout.getVisibility());
        assertTrue(activity.failedBinding == null && activity.workingModesBinding == null);
    }
}
