/*
 * Applies templates and checks the modes that end up in Robolectric's AppOpsManager. setUp picks
 * implementation "3", declares and grants the privileged permission, and clears the connector and
 * the per-app cache. It then delivers a server binder to OsSupport and saves a one-template list.
 * Each test installs apps whose camera and microphone start out ignored, applies a template
 * through app detail's menu, the app list's selection or the per-app object directly, and then
 * polls the raw modes. Results arrive asynchronously, so waitFor keeps running the main looper
 * until they match.
 */
package rikka.appops.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.os.Process;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import rikka.appops.AppDetailFragment;
import rikka.appops.AppEntry;
import rikka.appops.AppListAdapter;
import rikka.appops.AppListFragment;
import rikka.appops.ApplyTemplateDialog;
import rikka.appops.OsSupport;
import rikka.appops.Prefs;
import rikka.appops.R;
import rikka.appops.Template;
import rikka.appops.TemplateStore;
import rikka.appops.UpdateChecker;
import rikka.appops.appdetail.AppDetailActivity;
import rikka.appops.applist.AppListPageTest;
import rikka.appops.model.LatestVersionInfo;

/**
 * A template chosen in the apply-template dialog, from app detail's menu and from the app list's
 * selection, sets the apps' modes in the system service through the privileged stand-in; ops of
 * permissions an app doesn't request are left alone, and "allowed" location without background
 * location permission is set as foreground.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyTemplateTest {

    private Application app;
    private AppOpsManager appOps;
    /**
     * Whichever activity a test builds; tearDown pauses, stops and destroys it.
     */
    private ActivityController<? extends FragmentActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        appOps = app.getSystemService(AppOpsManager.class);
        // Chooses implementation "3" and is committed before the binder is delivered below.
        Prefs.getPreferences().edit().putString("impl", "3").commit();
        // The permission is declared under the privileged API package and granted, so a check for
        // it succeeds.
        PermissionInfo permission = new PermissionInfo();
        permission.name = OsSupport.PERMISSION;
        permission.packageName = "moe.shizuku.privileged.api";
        shadowOf(app.getPackageManager()).addPermissionInfo(permission);
        shadowOf(app).grantPermissions(OsSupport.PERMISSION);
        // These static singletons are cleared, so no connection or per-app object from an earlier
        // test is reused.
        rikka.appops.AppOpsConnector.INSTANCE = null;
        rikka.appops.InstanceCache.INSTANCE.cache.clear();
        // Delivers the binder as though the server had connected; from here on, op changes go
        // through it.
        OsSupport.onBinderReceived(new ServerStandIn(app, 13), 2000, 13);

        // Camera (a permission the apps request), microphone (one they don't) and toasts (none).
        Template template = new Template("Quiet");
        template.getEntries().add(new Template.GroupOpEntry(AppOpsManager.OP_CAMERA, AppOpsManager.MODE_ALLOWED));
        template.getEntries().add(new Template.GroupOpEntry(AppOpsManager.OP_RECORD_AUDIO, AppOpsManager.MODE_ALLOWED));
        template.getEntries().add(new Template.GroupOpEntry(AppOpsManager.OP_TOAST_WINDOW, AppOpsManager.MODE_IGNORED));
        // The cached list is dropped, so nothing cached by another test mixes with the saved list.
        TemplateStore.templates = null;
        TemplateStore.saveTemplates(Arrays.asList(template));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Both are static state shared across tests, so they are reset here.
        OsSupport.binder = null;
        UpdateChecker.updateInfo.setValue(new LatestVersionInfo());
    }

    /**
     * Polls up to 1000 times, 20 ms apart (about 20 seconds at most), running the main looper each
     * time so posted results get delivered. If the condition is still false after that, the final
     * assert fails.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(true, condition.getAsBoolean());
    }

    /**
     * With no permissions given, the app requests only CAMERA, so the template's microphone op
     * belongs to a permission it doesn't request.
     */
    private PackageInfo install(String packageName, int uid, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.requestedPermissions = permissions.length > 0 ? permissions : new String[]{"android.permission.CAMERA"};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.targetSdkVersion = 30;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        shadowOf(app.getPackageManager()).installPackage(info);
        // Camera and microphone start out ignored, so an allowed mode seen later can only have
        // come from the template.
        appOps.setMode(AppOpsManager.OP_CAMERA, uid, packageName, AppOpsManager.MODE_IGNORED);
        appOps.setMode(AppOpsManager.OP_RECORD_AUDIO, uid, packageName, AppOpsManager.MODE_IGNORED);
        return info;
    }

    private int mode(String op, int uid, String packageName) {
        // The raw check returns the stored mode, including MODE_FOREGROUND, without throwing.
        return appOps.unsafeCheckOpRawNoThrow(op, uid, packageName);
    }

    /** Taps the first template of the dialog that the page's menu opened. */
    private static void chooseFirstTemplate(FragmentActivity activity) {
        // The looper runs first so the dialog that the menu posted is attached.
        ShadowLooper.idleMainLooper();
        ApplyTemplateDialog dialog = null;
        // If several ApplyTemplateDialogs are attached, the last one found is used.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ApplyTemplateDialog) {
                dialog = (ApplyTemplateDialog) fragment;
            }
        }
        assertNotNull(dialog);
        RecyclerView list = dialog.getDialog().findViewById(android.R.id.list);
        // A fixed 1000 by 3000 layout gives the list a real size, so holders exist for its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        // The template and the last row that creates one.
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is the saved template; its button1 applies it.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void appliedFromAppDetailMenu() throws Exception {
        // uid 10123, which requests CAMERA by default.
        PackageInfo info = install("com.example.camera", 10123);
        AppEntry entry = new AppEntry(0, Process.myUserHandle(), info, "Camera app");
        controller = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent(app, AppDetailActivity.class).putExtra("rikka.appops.intent.extra.APP_INFO", entry)).setup();
        AppDetailFragment fragment = (AppDetailFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The menu is used only after the fragment has loaded the app info and its current entry.
        waitFor(() -> fragment.getViewModel().getAppInfo().getValue() != null && fragment.getCurrentEntry() != null);

        // Selecting the menu item opens ApplyTemplateDialog, which chooseFirstTemplate then
        // drives.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_apply_template));
        chooseFirstTemplate(controller.get());

        // The op of a requested permission and the op without a permission are set; the op of a
        // permission the app doesn't request is left as it was.
        waitFor(() -> mode(AppOpsManager.OPSTR_CAMERA, 10123, "com.example.camera") == AppOpsManager.MODE_ALLOWED
                && mode(AppOpsManager.OPSTR_TOAST_WINDOW, 10123, "com.example.camera") == AppOpsManager.MODE_IGNORED);
        // Checked once the other two ops have changed, so a microphone that is still ignored was
        // skipped rather than pending.
        assertEquals(AppOpsManager.MODE_IGNORED, mode(AppOpsManager.OPSTR_RECORD_AUDIO, 10123, "com.example.camera"));
    }

    @Test
    public void appliedToAppListSelection() throws Exception {
        install("com.example.one", 10201);
        install("com.example.two", 10202);
        controller = Robolectric.buildActivity(AppListPageTest.Host.class).setup();
        // The list fragment is found by its tag "app".
        AppListFragment fragment = (AppListFragment) controller.get().getSupportFragmentManager().findFragmentByTag("app");
        RecyclerView list = fragment.binding.list;
        // Two rows, one per installed app.
        waitFor(() -> ((AppListAdapter) fragment.adapter.getValue()).getItemCount() == 2);
        ShadowLooper.idleMainLooper();

        // Both apps selected by long press; the selection's menu opens the dialog.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // The selection's title shows how many apps are selected.
        assertEquals("2", fragment.loadingDialog.getTitle().toString());
        // Runs through the menu, so the same action path as a tap is taken.
        fragment.loadingDialog.getMenu().performIdentifierAction(R.id.action_apply_template, 0);
        chooseFirstTemplate(controller.get());

        // Both apps get camera allowed, and the second one's toast op is ignored.
        waitFor(() -> mode(AppOpsManager.OPSTR_CAMERA, 10201, "com.example.one") == AppOpsManager.MODE_ALLOWED
                && mode(AppOpsManager.OPSTR_CAMERA, 10202, "com.example.two") == AppOpsManager.MODE_ALLOWED
                && mode(AppOpsManager.OPSTR_TOAST_WINDOW, 10202, "com.example.two") == AppOpsManager.MODE_IGNORED);
    }

    @Test
    public void allowedLocationIsForegroundOnlyWithoutBackgroundPermission() throws Exception {
        String coarse = "android.permission.ACCESS_COARSE_LOCATION";
        // Both apps request coarse location; only the second also requests background location.
        PackageInfo foreground = install("com.example.maps", 10301, coarse);
        PackageInfo background = install("com.example.tracker", 10302, coarse, "android.permission.ACCESS_BACKGROUND_LOCATION");
        Template template = new Template("Location");
        template.getEntries().add(new Template.GroupOpEntry(AppOpsManager.OP_COARSE_LOCATION, AppOpsManager.MODE_ALLOWED));
        for (PackageInfo info : new PackageInfo[]{foreground, background}) {
            // Calls the per-app object directly with target SDK 30 and the app's requested
            // permissions, without the dialog.
            rikka.appops.InstanceCache.INSTANCE.getOrCreate(info.applicationInfo.uid, info.packageName)
                    .applyTemplate(template, 30, info.requestedPermissions, false);
        }
        // The same allowed entry gives MODE_FOREGROUND to the app without background permission
        // and MODE_ALLOWED to the one with it.
        waitFor(() -> mode(AppOpsManager.OPSTR_COARSE_LOCATION, 10301, "com.example.maps") == AppOpsManager.MODE_FOREGROUND
                && mode(AppOpsManager.OPSTR_COARSE_LOCATION, 10302, "com.example.tracker") == AppOpsManager.MODE_ALLOWED);
    }
}
