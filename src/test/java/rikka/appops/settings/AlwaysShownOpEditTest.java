/*
 * Takes one app through app detail twice, around an edit of the always-shown list. setUp selects
 * impl 3, registers and grants the OsSupport permission, clears the connector, instance cache and
 * parsed always-shown fields, then delivers the binder; tearDown clears them again and resets the
 * update info. inAppDetail opens app detail and polls with waitFor until the camera row is bound,
 * because rows arrive asynchronously, and then hands the list to a check. In between, the test
 * opens the editor from settings, checks picture-in-picture and reads the saved pipe-separated
 * names.
 */
package rikka.appops.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.os.Process;
import android.widget.CheckBox;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import moe.shizuku.server.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import rikka.appops.AlwaysShownOps;
import rikka.appops.AppDetailFragment;
import rikka.appops.AppEntry;
import rikka.appops.OsSupport;
import rikka.appops.Prefs;
import rikka.appops.R;
import rikka.appops.UpdateChecker;
import rikka.appops.allops.AlwaysShownOpEditActivity;
import rikka.appops.appdetail.AppDetailActivity;
import rikka.appops.model.LatestVersionInfo;

/**
 * The ops always shown, chosen from the main settings: the choice is saved where AlwaysShownOps
 * reads it, and app detail then lists the op for an app that never used it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlwaysShownOpEditTest {

    private static final String PACKAGE = "com.example.camera";
    private static final int UID = 10123;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Prefs.getPreferences().edit().putString("impl", "3").commit();
        PermissionInfo permission = new PermissionInfo();
        permission.name = OsSupport.PERMISSION;
        permission.packageName = "moe.shizuku.privileged.api";
        shadowOf(app.getPackageManager()).addPermissionInfo(permission);
        shadowOf(app).grantPermissions(OsSupport.PERMISSION);
        // The remote service, the per-app ops and the parsed list are process-wide.
        rikka.appops.AppOpsConnector.INSTANCE = null;
        rikka.appops.InstanceCache.INSTANCE.cache.clear();
        // Both parsed fields are cleared here and in tearDown, so values left by one test do not
        // carry into another.
        AlwaysShownOps.alwaysShownOpList = null;
        AlwaysShownOps.alwaysShownOpCodes = null;
        OsSupport.onBinderReceived(new ServerStandIn(app, 13), 2000, 13);
    }

    @After
    public void tearDown() {
        OsSupport.binder = null;
        rikka.appops.AppOpsConnector.INSTANCE = null;
        AlwaysShownOps.alwaysShownOpList = null;
        AlwaysShownOps.alwaysShownOpCodes = null;
        // updateInfo is reset to a fresh LatestVersionInfo so a value set while these screens were
        // open does not carry over.
        UpdateChecker.updateInfo.setValue(new LatestVersionInfo());
    }

    /**
     * Polls up to 250 times, sleeping 20 ms and running the main looper each round, so work from
     * other threads has about five seconds to post its results. The final assert fails the test if
     * the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private AppEntry installApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.requestedPermissions = new String[]{"android.permission.CAMERA"};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.uid = UID;
        info.applicationInfo.targetSdkVersion = 30;
        info.applicationInfo.sourceDir = "/data/app/" + PACKAGE + ".apk";
        shadowOf(app.getPackageManager()).installPackage(info);
        // Camera is set to ignored in the system, so the app has a camera row in app detail.
        // Picture-in-picture is never set, so only the always-shown list can make its row appear.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OP_CAMERA, UID, PACKAGE, AppOpsManager.MODE_IGNORED);
        return new AppEntry(0, Process.myUserHandle(), info, "Camera app");
    }

    /** App detail of the app, shown until its camera row is there; the list is handed to check. */
    private void inAppDetail(AppEntry entry, java.util.function.Consumer<RecyclerView> check) throws Exception {
        Intent intent = new Intent(app, AppDetailActivity.class).putExtra("rikka.appops.intent.extra.APP_INFO", entry);
        ActivityController<AppDetailActivity> controller = Robolectric.buildActivity(AppDetailActivity.class, intent).setup();
        AppDetailFragment fragment = (AppDetailFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView list = fragment.binding.recyclerView;
        waitFor(() -> {
            list.measure(0, 0);
            // A 20000-pixel-tall layout lets every row bind at once, so any op's row can be found
            // by id. Ids are 1000 plus the op code; the camera row's id, for example, is 1000 +
            // OP_CAMERA.
            list.layout(0, 0, 1080, 20000);
            return list.findViewHolderForItemId(1000L + AppOpsManager.OP_CAMERA) != null;
        });
        check.accept(list);
        controller.pause().stop().destroy();
    }

    /** The row of one op in the always-shown list (the header is row 0). */
    private static RecyclerView.ViewHolder opRow(RecyclerView list, int op) {
        // Position 0 is the header, so op n sits at position n + 1; scrolling there and laying out
        // again brings that row into the 2000-pixel window.
        list.scrollToPosition(op + 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        return list.findViewHolderForAdapterPosition(op + 1);
    }

    @Test
    public void opCheckedInTheAlwaysShownListIsSavedAndListedInAppDetail() throws Exception {
        AppEntry entry = installApp();
        int op = AppOpsManager.OP_PICTURE_IN_PICTURE;
        // Before the edit, picture-in-picture has no row in app detail.
        inAppDetail(entry, list -> assertNull(list.findViewHolderForItemId(1000L + op)));

        // Main settings: the entry opens the always-shown list.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup();
        // The settings screen adds its fragment asynchronously, so the test waits for it and runs
        // the looper once more before looking up the preference.
        waitFor(() -> settings.get().getCurrentFragment() != null);
        ShadowLooper.idleMainLooper();
        ((PreferenceFragmentCompat) settings.get().getCurrentFragment()).findPreference("always_shown_ops").performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlwaysShownOpEditActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<AlwaysShownOpEditActivity> edit = Robolectric.buildActivity(AlwaysShownOpEditActivity.class, started).setup();
        // Idling lets the edit screen bind its list before rows are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = edit.get().findViewById(android.R.id.list);
        // The ops shown until now are checked; a tap checks another.
        assertTrue(((CheckBox) opRow(list, AppOpsManager.OP_READ_CLIPBOARD).itemView.findViewById(android.R.id.checkbox)).isChecked());
        RecyclerView.ViewHolder row = opRow(list, op);
        CheckBox check = row.itemView.findViewById(android.R.id.checkbox);
        assertFalse(check.isChecked());
        // The click goes to the row's view, not the checkbox, and the checkbox follows it.
        row.itemView.performClick();
        assertTrue(check.isChecked());
        edit.pause().stop().destroy();

        // The saved value joins op names with a pipe, such as READ_CLIPBOARD|PICTURE_IN_PICTURE.
        // Splitting on the escaped pipe gives the names, and their order is not checked.
        List<String> saved = Arrays.asList(Prefs.getPreferences().getString("always_shown_op_list", "").split("\\|"));
        assertTrue(saved.contains("PICTURE_IN_PICTURE"));
        assertTrue(saved.contains("READ_CLIPBOARD"));

        // The remote service, connected before, lists the op now.
        inAppDetail(entry, shown -> assertTrue(shown.findViewHolderForItemId(1000L + op) != null));
    }
}
