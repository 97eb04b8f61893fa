/*
 * Runs one two-phase check against the group-list dialog and the app-detail fragment. In the first
 * phase the isolation app is absent. In the second it is installed, this app holds the
 * configuration permission, and a service object reports the test app as isolated. The redirect
 * binder and the op service on ViewUtils are static, so both are set during the check and nulled
 * after each test.
 */
package rikka.appops.storage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Process;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import moe.shizuku.redirectstorage.StorageIsolationStandIn;
import rikka.appops.AppEntry;
import rikka.appops.BaseDialogFragment;
import rikka.appops.EditDialogBinding;
import rikka.appops.NoOpAppOpsService;
import rikka.appops.RedirectManager;
import rikka.appops.StorageIsolationEditDialog;
import rikka.appops.StorageIsolationFragment;
import rikka.appops.ViewUtils;
import rikka.appops.app.OpEntryCompat;
import rikka.appops.opsgroups.OpsGroupListPageTest;

/**
 * The storage isolation dialogs (one group's list: StorageIsolationEditDialog; app detail:
 * StorageIsolationFragment) against the Storage Isolation stand-in: without that app they offer
 * to install it; installed and allowed, an app it isolates is shown as such, its modes hidden,
 * and the button opens the app's page there.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageIsolationDialogsTest {

    /**
     * Granted in the second phase together with installing the package, so both conditions for the
     * installed state hold.
     */
    private static final String PERMISSION = "moe.shizuku.redirectstorage.permission.GET_CONFIGURATION";

    /**
     * Set only once check builds the host, which is why tearDown tests it for null.
     */
    private ActivityController<OpsGroupListPageTest.Host> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Both hooks are static and outlive the test instance, so they are cleared here.
        RedirectManager.binder = null;
        ViewUtils.appOpsService = null;
    }

    /**
     * The isolated set below is given "0:com.example.files", built from the same 0 and package
     * name used here.
     */
    private static AppEntry app() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.files";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.uid = 10150;
        return new AppEntry(0, Process.myUserHandle(), info, "Files");
    }

    /**
     * Shows a fresh dialog and returns its views only after the main looper has run, because the
     * fragment transaction and view creation are posted rather than done at once.
     */
    private EditDialogBinding show(FragmentActivity activity, BaseDialogFragment dialog) {
        OpEntryCompat entry = new OpEntryCompat(AppOpsManager.OP_READ_EXTERNAL_STORAGE, AppOpsManager.MODE_ALLOWED);
        Bundle arguments = new Bundle();
        arguments.putParcelable("rikka.appops.extra.APP_INFO", app());
        // one group's list hands the group's entries, app detail the one op
        arguments.putString("rikka.appops.extra.LABEL", "Storage");
        arguments.putParcelableArray("rikka.appops.extra.OP_ENTRIES", new OpEntryCompat[]{entry});
        // Both the entry array and the single entry go in, so the same bundle serves either dialog
        // type.
        arguments.putParcelable("rikka.appops.extra.OP_ENTRY", entry);
        dialog.setArguments(arguments);
        dialog.show(activity.getSupportFragmentManager(), null);
        ShadowLooper.idleMainLooper();
        // The two classes expose the same binding type under different field names.
        return dialog instanceof StorageIsolationEditDialog ? ((StorageIsolationEditDialog) dialog).binding : ((StorageIsolationFragment) dialog).views;
    }

    private void check(boolean groupList) {
        Application app = RuntimeEnvironment.getApplication();
        // A no-op op service is set, so the dialogs have one to call without any privileged
        // connection.
        ViewUtils.appOpsService = new NoOpAppOpsService();
        // The host activity is borrowed from the group list page test.
        controller = Robolectric.buildActivity(OpsGroupListPageTest.Host.class).setup();
        FragmentActivity activity = controller.get();

        // Storage Isolation is not installed: the dialog offers it.
        EditDialogBinding views = show(activity, groupList ? new StorageIsolationEditDialog() : new StorageIsolationFragment());
        assertEquals("Install Storage Isolation to isolate this app's storage.", views.message.getText().toString());
        assertEquals("Learn more", views.button.getText().toString());

        // Installed, this app allowed to read its configuration, and the app isolated there.
        PackageInfo isolation = new PackageInfo();
        isolation.packageName = "moe.shizuku.redirectstorage";
        // The first dialog is left as it was; a new instance is shown below so it reads the
        // installed state.
        shadowOf(app.getPackageManager()).installPackage(isolation);
        shadowOf(app).grantPermissions(PERMISSION);
        StorageIsolationStandIn service = new StorageIsolationStandIn();
        service.isolated.add("0:com.example.files");
        // The service object is handed in through the static binder instead of a real bind.
        RedirectManager.binder = service;
        views = show(activity, groupList ? new StorageIsolationEditDialog() : new StorageIsolationFragment());
        assertEquals("Storage Isolation isolates this app's storage.", views.message.getText().toString());
        // With the app isolated, the mode choices are hidden.
        assertEquals(View.GONE, views.modeContainer.getVisibility());
        assertEquals("Open Storage Isolation", views.button.getText().toString());
        views.button.performClick();
        // The click starts an activity rather than opening a dialog; the intent asks the isolation
        // app to show its page for this package.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("android.intent.action.SHOW_APP_INFO", intent.getAction());
        assertEquals("moe.shizuku.redirectstorage", intent.getPackage());
        assertEquals("com.example.files", intent.getStringExtra(Intent.EXTRA_PACKAGE_NAME));
    }

    @Test
    public void groupListDialog() {
        check(true);
    }

    @Test
    public void appDetailDialog() {
        check(false);
    }
}
