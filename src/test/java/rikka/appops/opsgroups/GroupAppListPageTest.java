/*
 * Drives one group's app list end to end under Robolectric. Two apps that request the camera
 * permission are installed with their camera op ignored, a ServerStandIn binder is handed to
 * OsSupport and the connector is connected. Then OpsGroupListFragment inside Host yields the
 * intent that starts OpsGroupAppListActivity. From there the test checks rows and modes, changes
 * modes through the dialog and through a selection action, reorders through the menu, and rebuilds
 * the screen from parcelled state. The static service handles and InstanceCache live for the whole
 * process, so tearDown resets them and ends each started screen; the test also calls it first.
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
import android.os.Bundle;
import android.os.Parcel;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import moe.shizuku.server.ServerStandIn;
import rikka.appops.AppOpsActivity;
import rikka.appops.AppOpsConnector;
import rikka.appops.AppOpsRemoteHolder;
import rikka.appops.EditOpDialogFragment;
import rikka.appops.GroupAppListFragment;
import rikka.appops.InstanceCache;
import rikka.appops.OpIconMap;
import rikka.appops.OpsGroupListFragment;
import rikka.appops.OsSupport;
import rikka.appops.Prefs;
import rikka.appops.R;
import rikka.appops.SelectionActionModeCallback;
import rikka.appops.ViewUtils;
import rikka.appops.home.opslist.OpsGroupAppListActivity;

/**
 * One group's apps: from the permission view a group opens its app list with each app's mode; a
 * mode picked in an app's dialog, and one set for a selection, land in the system service.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAppListPageTest {

    /**
     * AppOpsActivity with the home menu inflated, so the group list fragment runs in a screen with
     * an options menu; Robolectric builds it by class, so it is a public static nested class with
     * a no-argument constructor.
     */
    public static class Host extends AppOpsActivity {
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            getMenuInflater().inflate(R.menu.home, menu);
            return true;
        }
    }

    /**
     * Holds the controller of every activity the test starts, so tearDown can pause, stop and
     * destroy each one even after a failed assertion.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Ends all recorded screens before clearing the static binder, connector, remote service and
     * app ops service handles and the cached package ops, so a later test starts from null fields
     * and an empty cache.
     */
    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
        OsSupport.binder = null;
        AppOpsConnector.INSTANCE = null;
        AppOpsRemoteHolder.service = null;
        ViewUtils.appOpsService = null;
        InstanceCache.INSTANCE.cache.clear();
    }

    /**
     * Polls at most 250 times: it sleeps 20 ms and then runs the main looper's pending tasks, so
     * results posted from other threads get delivered. That caps a wait at about 5 seconds, and
     * the final assert fails the test if the condition still does not hold.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Registers a package with the shadow package manager that requests the camera permission and
     * targets SDK 30, with the label set both as name and as nonLocalizedLabel, then sets its
     * camera op to ignored so every row starts in a known mode. firstInstallTime drives the
     * install-time order checked later: Scanner at 200 is newer than Camera at 100.
     */
    private static void install(Application app, String packageName, String label, int uid, long installed) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.targetSdkVersion = 30;
        info.firstInstallTime = installed;
        info.requestedPermissions = new String[]{Manifest.permission.CAMERA};
        shadowOf(app.getPackageManager()).installPackage(info);
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OP_CAMERA, uid, packageName, AppOpsManager.MODE_IGNORED);
    }

    /**
     * Reads the summary text of the row at the position; it throws NullPointerException when that
     * row has no view holder, for example before the list has been laid out.
     */
    private static String modeOf(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(android.R.id.summary)).getText().toString();
    }

    /**
     * Measures and lays out the list in a 1080 by 5000 area before reading the title, so rows are
     * bound after the adapter has changed.
     */
    private static String labelOf(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(android.R.id.title)).getText().toString();
    }

    @Test
    public void groupOpensItsAppsAndSetsModes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // Clears static state that an earlier test in the same process may have left, before
        // anything is installed.
        tearDown();
        install(app, "com.example.camera", "Camera", 10101, 100);
        install(app, "com.example.scanner", "Scanner", 10103, 200);
        Prefs.getPreferences().edit().putString("impl", "3").commit();
        PermissionInfo permission = new PermissionInfo();
        permission.name = OsSupport.PERMISSION;
        permission.packageName = "moe.shizuku.privileged.api";
        // Declares the permission named by OsSupport.PERMISSION and grants it to the app before
        // the binder is received.
        shadowOf(app.getPackageManager()).addPermissionInfo(permission);
        shadowOf(app).grantPermissions(OsSupport.PERMISSION);
        OsSupport.onBinderReceived(new ServerStandIn(app, 13), 0, 13);
        AppOpsConnector.ensureConnected();

        // The permission view loads the groups; a tap on the camera group opens its app list.
        ActivityController<Host> home = Robolectric.buildActivity(Host.class);
        screens.add(home);
        // setup() runs the activity through create, start and resume, so the fragment can be
        // committed at once with commitNow.
        AppOpsActivity activity = home.setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, new OpsGroupListFragment()).commitNow();
        RecyclerView groups = activity.findViewById(android.R.id.list);
        // The table has nine groups, and row 1 is the camera group; its view holder must exist
        // because it is clicked next.
        waitFor(() -> groups.getAdapter().getItemCount() == 9 && groups.findViewHolderForAdapterPosition(1) != null);
        groups.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Under Robolectric the click only records the started activity, so the intent is read
        // back, started by hand below and used again for the restored screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();

        ActivityController<OpsGroupAppListActivity> screen = Robolectric.buildActivity(OpsGroupAppListActivity.class, intent);
        screens.add(screen);
        OpsGroupAppListActivity groupScreen = screen.setup().get();
        GroupAppListFragment fragment = (GroupAppListFragment) groupScreen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView list = fragment.listBinding.recyclerView;
        // Both apps were installed with camera ignored, so both rows must show this label before
        // the checks go on; the wait lays out the list on each round, because rows are bound only
        // by layout.
        String ignored = OpIconMap.getModeLabel(AppOpsManager.MODE_IGNORED, app);
        waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 5000);
            return list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null
                    && ignored.equals(modeOf(list, 0)) && ignored.equals(modeOf(list, 1));
        });
        // The action bar shows the group's label, and the first row is the app labelled Camera.
        assertEquals("Camera", groupScreen.getSupportActionBar().getTitle().toString());
        assertEquals("Camera", labelOf(list, 0));

        // A tap opens the app's mode dialog; "default" is set for the camera app.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Idling runs the pending fragment transaction that shows the dialog, so the lookup by tag
        // below finds it.
        ShadowLooper.idleMainLooper();
        EditOpDialogFragment dialog = (EditOpDialogFragment) groupScreen.getSupportFragmentManager().findFragmentByTag("EditOpDialogFragment");
        String chosen = OpIconMap.getModeLabel(AppOpsManager.MODE_DEFAULT, app);
        ViewGroup options = dialog.viewHolder.itemContainer;
        // Clicks the option whose text begins with the default mode's label, which allows for more
        // text after the label.
        for (int i = 0; i < options.getChildCount(); i++) {
            if (((TextView) options.getChildAt(i)).getText().toString().startsWith(chosen)) {
                options.getChildAt(i).performClick();
            }
        }
        // The new mode first has to reach AppOpsManager and then the row's summary; the raw
        // no-throw check returns the stored mode as it is.
        waitFor(() -> appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_CAMERA, 10101, "com.example.camera") == AppOpsManager.MODE_DEFAULT);
        waitFor(() -> chosen.equals(modeOf(list, 0)));

        // A long press selects an app, a tap adds the next; "set as deny" sets the group's ops of both.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // While a selection is active, a tap adds the row to the selection instead of opening the
        // dialog, which is why two apps end up selected.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(2, fragment.adapter.selection.selected.size());
        // Calls the action mode callback directly with a RoboMenuItem carrying action_set_deny;
        // deny is stored as MODE_ERRORED for both selected apps.
        new SelectionActionModeCallback(fragment).onActionItemClicked(fragment.actionMode, new RoboMenuItem(R.id.action_set_deny));
        waitFor(() -> appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_CAMERA, 10101, "com.example.camera") == AppOpsManager.MODE_ERRORED
                && appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_CAMERA, 10103, "com.example.scanner") == AppOpsManager.MODE_ERRORED);
        // The selection is emptied once the action has run.
        assertEquals(0, fragment.adapter.selection.selected.size());

        // The page's menu: last used first off, then the newest install first.
        Menu menu = new MenuBuilder(groupScreen);
        // The menu is created and prepared by hand on a MenuBuilder so its items exist. Turning
        // last used first off and then picking install time sorts the newest install first, so
        // Scanner (200) moves above Camera (100).
        fragment.onCreateOptionsMenu(menu, groupScreen.getMenuInflater());
        fragment.onPrepareOptionsMenu(menu);
        fragment.onOptionsItemSelected(menu.findItem(R.id.menu_last_used_first));
        fragment.onOptionsItemSelected(menu.findItem(R.id.menu_sort_by_install_time));
        waitFor(() -> "Scanner".equals(labelOf(list, 0)) && "Camera".equals(labelOf(list, 1)));

        // With an app's mode dialog open, the process goes away: the screen comes back from its
        // parcelled state with the dialog.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Idling lets the dialog attach before the state is saved.
        ShadowLooper.idleMainLooper();
        Bundle saved = new Bundle();
        // Saving the state and sending the bundle through a parcel means the new screen only gets
        // what survives writeToParcel and createFromParcel.
        screen.saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start.
        parcel.setDataPosition(0);
        ActivityController<OpsGroupAppListActivity> restored = Robolectric.buildActivity(OpsGroupAppListActivity.class, intent);
        screens.add(restored);
        // Setup with the rebuilt bundle restores the fragments, the dialog among them, before the
        // check below.
        restored.setup(Bundle.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        assertTrue(restored.get().getSupportFragmentManager().findFragmentByTag("EditOpDialogFragment") instanceof EditOpDialogFragment);
    }
}
