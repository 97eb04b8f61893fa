/*
 * Drives the app detail screen under Robolectric against AppOpsManager and the shadow package
 * manager. Each test installs one fake package, opens AppDetailActivity with that app's AppEntry
 * as its intent extra, and polls the main looper until the rows it needs are bound. It then acts
 * through a row tap, the edit dialog, the options menu or the action mode, and checks the stored
 * op mode or the app's permission state. setUp must run first: it clears the process-wide
 * connector and op cache, then hands OsSupport a binder. noService ends the screen and drops that
 * binder, so no test sees another's service.
 */
package rikka.appops.appdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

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
import rikka.appops.AppOpsEditDialog;
import rikka.appops.OpEntryItemBinder;
import rikka.appops.OpIconMap;
import rikka.appops.OsSupport;
import rikka.appops.Prefs;
import rikka.appops.R;
import rikka.appops.UpdateChecker;
import rikka.appops.model.LatestVersionInfo;

/**
 * App detail as the app list opens it: the app's ops with their modes, a mode changed in the edit
 * dialog lands in the system service and in the list, reset brings the defaults back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {

    /**
     * installApp gives the fake app this package and uid, and every AppOpsManager check uses the
     * same pair, so the two must stay in step.
     */
    private static final String PACKAGE = "com.example.camera";
    private static final int UID = 10123;

    private Application app;
    private AppOpsManager appOps;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        appOps = app.getSystemService(AppOpsManager.class);
        // commit() writes at once rather than in the background, so the choice is stored before
        // any screen built later in the test reads it.
        Prefs.getPreferences().edit().putString("impl", "3").commit();
        // The permission is declared in the shadow package manager before grantPermissions, so the
        // package manager knows it as a permission.
        PermissionInfo permission = new PermissionInfo();
        permission.name = OsSupport.PERMISSION;
        permission.packageName = "moe.shizuku.privileged.api";
        shadowOf(app.getPackageManager()).addPermissionInfo(permission);
        shadowOf(app).grantPermissions(OsSupport.PERMISSION);
        // The remote service and the per-app ops are process-wide: each test starts without them.
        rikka.appops.AppOpsConnector.INSTANCE = null;
        rikka.appops.InstanceCache.INSTANCE.cache.clear();
        // The binder is handed over only after the connector and cache are cleared, so whatever
        // they build next uses this binder and not one from an earlier test.
        OsSupport.onBinderReceived(new ServerStandIn(app, 13), 2000, 13);
    }

    /**
     * Held as a field so noService can end whichever screen the test left open; it is null when
     * showsStorageNote has already ended its own screen.
     */
    private ActivityController<AppDetailActivity> controller;

    /** The screen goes away with its test, and its observers of the app-wide state with it. */
    @After
    public void noService() {
        // controller stays null when a test fails before building a screen or after
        // showsStorageNote has cleared it, so a second destroy never happens.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        OsSupport.binder = null;
        // The update state is process-wide: back to a version that shows no banner.
        UpdateChecker.updateInfo.setValue(new LatestVersionInfo());
    }

    /**
     * Polls up to 250 times with 20 ms sleeps, about five seconds, idling the main looper each
     * round so results posted from other threads get dispatched. The final assert fails the test
     * if the condition never held.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until the laid-out list shows the op's row. */
    private static void waitForRow(RecyclerView list, int op) throws InterruptedException {
        waitFor(() -> {
            // A RecyclerView binds view holders only during layout, so each round lays the list
            // out again in a tall 1080 by 5000 frame, which lets rows further down be bound and
            // found.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 5000);
            // Op rows carry the stable id 1000 plus the op code, so the camera row is 1000L +
            // OP_CAMERA.
            return list.findViewHolderForItemId(1000L + op) != null;
        });
    }

    private AppEntry installApp() {
        // The default app targets SDK 30, does not ask for legacy storage, and requests only
        // CAMERA.
        return installApp(30, false);
    }

    private AppEntry installApp(int targetSdk, boolean legacyStorage, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.requestedPermissions = permissions.length > 0 ? permissions : new String[]{"android.permission.CAMERA"};
        // The flags array matches the requested permissions one for one, and each entry is
        // GRANTED, so the app holds every permission it requests; the one-time and location tests
        // rely on this.
        info.requestedPermissionsFlags = new int[info.requestedPermissions.length];
        java.util.Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.uid = UID;
        info.applicationInfo.targetSdkVersion = targetSdk;
        if (legacyStorage) {
            // privateFlags is a hidden field, so it is set by reflection. Writing the
            // legacy-storage flag on its own replaces any other private flags.
            org.robolectric.util.ReflectionHelpers.setField(info.applicationInfo, "privateFlags",
                    org.robolectric.util.ReflectionHelpers.getStaticField(ApplicationInfo.class, "PRIVATE_FLAG_REQUEST_LEGACY_EXTERNAL_STORAGE"));
        }
        info.applicationInfo.sourceDir = "/data/app/" + PACKAGE + ".apk";
        shadowOf(app.getPackageManager()).installPackage(info);
        // The entry is the object the intent extra carries to AppDetailActivity, in the form the
        // app list passes it.
        return new AppEntry(0, Process.myUserHandle(), info, "Camera app");
    }

    private static String statusOf(RecyclerView list) {
        // Gives null while the camera row is not bound yet. showsOnRow then compares the label
        // against null, gets false and keeps waiting.
        RecyclerView.ViewHolder holder = list.findViewHolderForItemId(1000L + AppOpsManager.OP_CAMERA);
        // The bound view holder is itself the OpEntryItemBinder, and its status text is the mode
        // label shown on the row.
        return holder == null ? null : ((OpEntryItemBinder) holder).holder.status.getText().toString();
    }

    /** Taps the op's row and picks the mode in the edit dialog. */
    private static void pick(AppDetailFragment fragment, int op, int mode) {
        // Callers must wait for the row first; an unbound row gives a null holder and the click
        // throws.
        fragment.binding.recyclerView.findViewHolderForItemId(1000L + op).itemView.performClick();
        // Idling runs the fragment transaction that shows AppOpsEditDialog, so choose can find it
        // by its tag.
        ShadowLooper.idleMainLooper();
        choose(fragment, mode);
    }

    /** Picks the mode in the open edit dialog. */
    private static void choose(AppDetailFragment fragment, int mode) {
        // The dialog is looked up in the fragment's parent fragment manager under the tag
        // "AppOpsEditDialog".
        AppOpsEditDialog dialog = (AppOpsEditDialog) fragment.getParentFragmentManager().findFragmentByTag("AppOpsEditDialog");
        String chosen = OpIconMap.getModeLabel(mode, fragment.requireContext());
        ViewGroup options = dialog.mBinding.itemContainer;
        // Each option whose text begins with the mode's label is clicked; the loop does not stop
        // at the first match.
        for (int i = 0; i < options.getChildCount(); i++) {
            CheckedTextView option = (CheckedTextView) options.getChildAt(i);
            // An option's label may be followed by a note ("Deny (may crash)", a second line).
            if (option.getText().toString().startsWith(chosen)) {
                option.performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private void showsOnRow(AppDetailFragment fragment, int mode) throws InterruptedException {
        // The label comes from the same getModeLabel the row uses, so an exact string match means
        // the row shows that mode.
        String label = OpIconMap.getModeLabel(mode, app);
        waitFor(() -> {
            fragment.binding.recyclerView.measure(0, 0);
            fragment.binding.recyclerView.layout(0, 0, 1080, 5000);
            return label.equals(statusOf(fragment.binding.recyclerView));
        });
    }

    @Test
    public void opsShownModeChangedInDialogThenReset() throws Exception {
        AppEntry entry = installApp();
        Intent intent = new Intent(app, AppDetailActivity.class).putExtra("rikka.appops.intent.extra.APP_INFO", entry);
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // fragment and its list exist on return.
        controller = Robolectric.buildActivity(AppDetailActivity.class, intent).setup();
        AppDetailActivity activity = controller.get();
        AppDetailFragment fragment = (AppDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        showsOnRow(fragment, AppOpsManager.MODE_ALLOWED);

        // A tap on the row opens the edit dialog; with auto recovery off, "ignore" lands in the
        // host and on the row.
        pick(fragment, AppOpsManager.OP_CAMERA, AppOpsManager.MODE_IGNORED);
        // The mode may be stored after the click returns, so the raw stored mode is polled until
        // it reads IGNORED.
        waitFor(() -> appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_CAMERA, UID, PACKAGE) == AppOpsManager.MODE_IGNORED);
        showsOnRow(fragment, AppOpsManager.MODE_IGNORED);

        // Reset from the menu: the op goes back to its default mode.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_reset));
        // Idling lets the reset confirmation dialog show before it is fetched as the latest
        // dialog.
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The test confirms the reset with the dialog's neutral button.
        confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The expected mode is asked of opToDefaultMode instead of being written into the test.
        waitFor(() -> appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_CAMERA, UID, PACKAGE)
                == AppOpsManager.opToDefaultMode(AppOpsManager.OP_CAMERA));
    }

    @Test
    public void editDialogComesBackInANewProcessBeforeTheServiceDoes() throws Exception {
        Intent intent = new Intent(app, AppDetailActivity.class).putExtra("rikka.appops.intent.extra.APP_INFO", installApp());
        controller = Robolectric.buildActivity(AppDetailActivity.class, intent).setup();
        AppDetailFragment fragment = (AppDetailFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The edit dialog is opened before the recreate, so the fragment manager restores it on
        // the new screen.
        waitForRow(fragment.binding.recyclerView, AppOpsManager.OP_CAMERA);
        fragment.binding.recyclerView.findViewHolderForItemId(1000L + AppOpsManager.OP_CAMERA).itemView.performClick();
        ShadowLooper.idleMainLooper();

        // A new process has no app-op service until the privileged service hands its binder over.
        rikka.appops.ViewUtils.appOpsService = null;
        // With ViewUtils.appOpsService cleared, the restored dialog meets the state a new process
        // has before the privileged service hands over its binder.
        controller.recreate();
        AppOpsEditDialog dialog = (AppOpsEditDialog) controller.get().getSupportFragmentManager().findFragmentByTag("AppOpsEditDialog");
        // The restored dialog has no service to list modes from, so it shows zero options instead
        // of failing.
        assertEquals(0, dialog.mBinding.itemContainer.getChildCount());
    }

    /** Opens app detail for the app and answers whether its list holds the scoped-storage note. */
    private boolean showsStorageNote(AppEntry entry) throws InterruptedException {
        Intent intent = new Intent(app, AppDetailActivity.class).putExtra("rikka.appops.intent.extra.APP_INFO", entry);
        controller = Robolectric.buildActivity(AppDetailActivity.class, intent).setup();
        RecyclerView list = ((AppDetailFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).binding.recyclerView;
        waitForRow(list, AppOpsManager.OP_CAMERA);
        // The row with item id 10000 is what this test takes as the scoped-storage note.
        boolean shown = list.findViewHolderForItemId(10000L) != null;
        // The screen is ended and the field cleared, so one test can open the screen twice and
        // noService does not destroy it again.
        controller.pause().stop().destroy();
        controller = null;
        return shown;
    }

    @Test
    public void storageNoteForAnAppTargeting29OnlyWithoutLegacyStorage() throws Exception {
        // Target 29 without the legacy flag shows the note; the same target with legacy storage
        // requested does not.
        assertTrue(showsStorageNote(installApp(29, false)));
        assertEquals(false, showsStorageNote(installApp(29, true)));
    }

    @Test
    public void withAutoRecoveryIgnoreOpensItsSettingsDenyLands() throws Exception {
        // The preference is committed before the screen is built, so the edit dialog sees auto
        // recovery switched on.
        Prefs.getPreferences().edit().putBoolean("auto_recovery", true).commit();
        AppEntry entry = installApp();
        Intent intent = new Intent(app, AppDetailActivity.class).putExtra("rikka.appops.intent.extra.APP_INFO", entry);
        controller = Robolectric.buildActivity(AppDetailActivity.class, intent).setup();
        AppDetailFragment fragment = (AppDetailFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        showsOnRow(fragment, AppOpsManager.MODE_ALLOWED);

        // With auto recovery on, "ignore" opens its settings and sets nothing; "deny" lands.
        pick(fragment, AppOpsManager.OP_CAMERA, AppOpsManager.MODE_IGNORED);
        // getNextStartedActivity gives the intent the dialog started, and its action names the
        // auto-recovery settings.
        assertEquals("rikka.appops.settings.AUTO_RECOVERY", shadowOf(controller.get()).getNextStartedActivity().getAction());
        // The stored mode is still ALLOWED, which shows the ignore choice wrote nothing.
        assertEquals(AppOpsManager.MODE_ALLOWED, appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_CAMERA, UID, PACKAGE));

        // Back from the settings, the dialog is still open.
        choose(fragment, AppOpsManager.MODE_ERRORED);
        waitFor(() -> appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_CAMERA, UID, PACKAGE) == AppOpsManager.MODE_ERRORED);
        showsOnRow(fragment, AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void heldRuntimePermissionOffersOneTimeWhichRevokesIt() throws Exception {
        // The host's system declares CAMERA dangerous, as Android does, and the app holds it.
        // (The service keeps what it learnt of a permission for the process: an earlier test's
        // host had no CAMERA.)
        rikka.appops.PermissionCache.DANGEROUS.clear();
        // CAMERA is declared under the package "android" as dangerous, and installApp grants it,
        // so the app holds a runtime permission.
        PermissionInfo camera = new PermissionInfo();
        camera.name = "android.permission.CAMERA";
        camera.packageName = "android";
        camera.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(app.getPackageManager()).addPermissionInfo(camera);
        AppEntry entry = installApp();
        Intent intent = new Intent(app, AppDetailActivity.class).putExtra("rikka.appops.intent.extra.APP_INFO", entry);
        controller = Robolectric.buildActivity(AppDetailActivity.class, intent).setup();
        AppDetailFragment fragment = (AppDetailFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // With the permission held, the camera row first shows MODE_FOREGROUND rather than
        // ALLOWED.
        showsOnRow(fragment, AppOpsManager.MODE_FOREGROUND);

        // The dialog offers the runtime ops' one-time choice and the permission ops' deny.
        fragment.binding.recyclerView.findViewHolderForItemId(1000L + AppOpsManager.OP_CAMERA).itemView.performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup options = ((AppOpsEditDialog) fragment.getParentFragmentManager().findFragmentByTag("AppOpsEditDialog")).mBinding.itemContainer;
        // All option texts are gathered, and the assert prints them as its message when the
        // expected choices are missing.
        java.util.List<String> offered = new java.util.ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            offered.add(((CheckedTextView) options.getChildAt(i)).getText().toString());
        }
        assertTrue(offered.toString(), offered.contains(app.getString(R.string.op_mode_onetime))
                && offered.contains(app.getString(R.string.op_mode_deny)));

        // MODE_ASK is the mode behind the one-time option offered above.
        choose(fragment, rikka.appops.AppOpsUtils.MODE_ASK);
        // The choice counts as done only once the permission reads DENIED and carries the one-time
        // flag, both together.
        waitFor(() -> app.getPackageManager().checkPermission(camera.name, PACKAGE) == android.content.pm.PackageManager.PERMISSION_DENIED
                && (app.getPackageManager().getPermissionFlags(camera.name, PACKAGE, Process.myUserHandle())
                & android.content.pm.PackageManager.FLAG_PERMISSION_ONE_TIME) != 0);
        showsOnRow(fragment, rikka.appops.AppOpsUtils.MODE_ASK);
    }

    /** The host's system declares the permission dangerous, as Android does. */
    private void dangerous(String name) {
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.packageName = "android";
        info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(app.getPackageManager()).addPermissionInfo(info);
    }

    @Test
    public void fineLocationDeniedTakesTheCoarseLocationGrantWithIt() throws Exception {
        // The cache is cleared as in the one-time test, so the dangerous declarations made just
        // below are the ones the service learns.
        rikka.appops.PermissionCache.DANGEROUS.clear();
        String fine = "android.permission.ACCESS_FINE_LOCATION";
        String coarse = "android.permission.ACCESS_COARSE_LOCATION";
        dangerous(fine);
        dangerous(coarse);
        // The app requests both location permissions, and both start granted.
        AppEntry entry = installApp(30, false, fine, coarse);
        Intent intent = new Intent(app, AppDetailActivity.class).putExtra("rikka.appops.intent.extra.APP_INFO", entry);
        controller = Robolectric.buildActivity(AppDetailActivity.class, intent).setup();
        AppDetailFragment fragment = (AppDetailFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView list = fragment.binding.recyclerView;
        waitForRow(list, AppOpsManager.OP_FINE_LOCATION);

        // Choosing MODE_ERRORED, shown as deny, on the fine location row is expected to revoke
        // both permissions.
        pick(fragment, AppOpsManager.OP_FINE_LOCATION, AppOpsManager.MODE_ERRORED);
        waitFor(() -> app.getPackageManager().checkPermission(fine, PACKAGE) == android.content.pm.PackageManager.PERMISSION_DENIED
                && app.getPackageManager().checkPermission(coarse, PACKAGE) == android.content.pm.PackageManager.PERMISSION_DENIED);
    }

    @Test
    public void selectedOpsSetAtOnce() throws Exception {
        AppEntry entry = installApp();
        // The app is given a WRITE_SMS mode before the screen opens, and the test then waits for
        // its row as well as the camera row.
        appOps.setMode(AppOpsManager.OP_WRITE_SMS, UID, PACKAGE, AppOpsManager.MODE_ALLOWED);
        Intent intent = new Intent(app, AppDetailActivity.class).putExtra("rikka.appops.intent.extra.APP_INFO", entry);
        controller = Robolectric.buildActivity(AppDetailActivity.class, intent).setup();
        AppDetailFragment fragment = (AppDetailFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView list = fragment.binding.recyclerView;
        waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 5000);
            return list.findViewHolderForItemId(1000L + AppOpsManager.OP_CAMERA) != null
                    && list.findViewHolderForItemId(1000L + AppOpsManager.OP_WRITE_SMS) != null;
        });

        // A long press selects an op; "set as ignore" sets every selected op.
        list.findViewHolderForItemId(1000L + AppOpsManager.OP_CAMERA).itemView.performLongClick();
        list.findViewHolderForItemId(1000L + AppOpsManager.OP_WRITE_SMS).itemView.performLongClick();
        // Each long press adds its op to the selection tracker, so two presses give a selection of
        // two.
        assertEquals(2, fragment.getAdapterViewModel().selectionTracker.selected.size());
        // The action mode callback is driven directly with the fragment's current action mode and
        // the set-deny item, as a tap on that item would.
        new rikka.appops.AppDetailActionModeCallback(fragment).onActionItemClicked(fragment.actionMode, new RoboMenuItem(R.id.action_set_deny));
        waitFor(() -> appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_CAMERA, UID, PACKAGE) == AppOpsManager.MODE_ERRORED
                && appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_WRITE_SMS, UID, PACKAGE) == AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void multiSelectTipDismissedStaysAway() throws Exception {
        // The tip preference is switched on, so the tip row, id 7, is in the list when the screen
        // opens.
        Prefs.getPreferences().edit().putBoolean("detail_show_multi_select_mode_tip", true).commit();
        AppEntry entry = installApp();
        Intent intent = new Intent(app, AppDetailActivity.class).putExtra("rikka.appops.intent.extra.APP_INFO", entry);
        controller = Robolectric.buildActivity(AppDetailActivity.class, intent).setup();
        RecyclerView list = ((AppDetailFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).binding.recyclerView;
        waitForRow(list, AppOpsManager.OP_CAMERA);
        // The row with item id 7 is taken as the tip; its text1 view holds the multi-select tip
        // string.
        android.view.View tip = list.findViewHolderForItemId(7L).itemView;
        assertEquals(app.getString(R.string.multi_selection_tip), ((android.widget.TextView) tip.findViewById(android.R.id.text1)).getText().toString());

        // The tip's close button asks first; OK dismisses it for good.
        tip.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        // getBoolean defaults to true here, so false proves the dismissal wrote the preference.
        assertEquals(false, Prefs.getPreferences().getBoolean("detail_show_multi_select_mode_tip", true));
        // A fresh layout drops the tip's view holder from the list once its row is gone.
        list.layout(0, 0, 1080, 5000);
        assertEquals(null, list.findViewHolderForItemId(7L));

        // Opened again, the page has no tip.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(AppDetailActivity.class, intent).setup();
        RecyclerView reopened = ((AppDetailFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).binding.recyclerView;
        waitForRow(reopened, AppOpsManager.OP_CAMERA);
        assertEquals(null, reopened.findViewHolderForItemId(7L));
    }
}
