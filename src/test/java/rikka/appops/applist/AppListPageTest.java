package rikka.appops.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import androidx.appcompat.view.menu.MenuBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import moe.shizuku.server.ServerStandIn;
import rikka.appops.AppEntry;
import rikka.appops.AppListAdapter;
import rikka.appops.AppListFragment;
import rikka.appops.AppOpsActivity;
import rikka.appops.OsSupport;
import rikka.appops.Prefs;
import rikka.appops.R;
import rikka.appops.Template;

/**
 * The app list page in the home screen's place (the base screen with the home menu): the
 * installed apps once the privileged service is there, the search field's filter, the
 * show-system option, a tap opening the app's detail screen, a long press starting
 * multi-select, and a template chosen for a selection holding a system app asking first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppListPageTest {

    /** The home screen's way of showing the page: its menu, the page in the fragment container. */
    public static class Host extends AppOpsActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new AppListFragment(), "app").commitNow();
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            getMenuInflater().inflate(R.menu.home, menu);
            return true;
        }
    }

    private ActivityController<Host> screen;

    @After
    public void noService() {
        // The screen ends, so it stops observing the process's state.
        screen.pause().stop().destroy();
        OsSupport.binder = null;
    }

    private static void install(Application app, String packageName, String label, boolean system) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageInfo.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
    }

    private static <T> void waitFor(T expected, Supplier<T> actual) throws InterruptedException {
        for (int i = 0; i < 1000 && !expected.equals(actual.get()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(expected, actual.get());
    }

    private static List<String> rows(AppListFragment fragment) {
        List<String> labels = new ArrayList<>();
        for (Object item : ((AppListAdapter) fragment.adapter.getValue()).items) {
            labels.add(((AppEntry) item).label);
        }
        return labels;
    }

    @Test
    public void listsSearchesAndShowsSystemApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.example.camera", "Camera", false);
        install(app, "com.example.calculator", "Calculator", false);
        install(app, "com.example.settings", "Settings", true);
        Prefs.getPreferences().edit().putString("impl", "3").apply();
        PermissionInfo permission = new PermissionInfo();
        permission.name = OsSupport.PERMISSION;
        permission.packageName = "moe.shizuku.privileged.api";
        shadowOf(app.getPackageManager()).addPermissionInfo(permission);
        shadowOf(app).grantPermissions(OsSupport.PERMISSION);
        OsSupport.onBinderReceived(new ServerStandIn(app, 13), 2000, 13);

        screen = Robolectric.buildActivity(Host.class).setup();
        Host activity = screen.get();
        AppListFragment fragment = (AppListFragment) activity.getSupportFragmentManager().findFragmentByTag("app");

        // The user's own apps, by label; system apps hidden.
        waitFor(Arrays.asList("Calculator", "Camera"), () -> rows(fragment));
        RecyclerView list = fragment.binding.list;
        ShadowLooper.idleMainLooper();
        assertEquals("Calculator", ((android.widget.TextView) list.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(android.R.id.title)).getText().toString());

        // The search field of the home menu filters by label or package name.
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        MenuItem search = menu.findItem(R.id.action_search);
        assertTrue(search.isVisible());
        // An open search field with no text yet shows nothing.
        search.expandActionView();
        waitFor(Arrays.asList(), () -> rows(fragment));
        ((SearchView) search.getActionView()).setQuery("calc", false);
        waitFor(Arrays.asList("Calculator"), () -> rows(fragment));
        search.collapseActionView();
        waitFor(Arrays.asList("Calculator", "Camera"), () -> rows(fragment));

        // Show system apps, as the home menu's option saves it.
        Prefs.getPreferences().edit().putBoolean("show_system_app", true).apply();
        waitFor(Arrays.asList("Calculator", "Camera", "Settings"), () -> rows(fragment));

        // A tap opens the app's detail screen with the app as its extra.
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("rikka.appops.appdetail.AppDetailActivity", intent.getComponent().getClassName());
        assertEquals("com.example.camera",
                ((AppEntry) intent.getParcelableExtra("rikka.appops.intent.extra.APP_INFO")).packageName);

        // A long press starts multi-select with that app selected.
        list.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        ShadowLooper.idleMainLooper();
        assertTrue(fragment.loadingDialog != null);
        assertEquals("1", fragment.loadingDialog.getTitle().toString());
        assertTrue(fragment.isAppSelected((AppEntry) ((AppListAdapter) fragment.adapter.getValue()).items.get(2)));

        // The template chosen for the selection comes back as a broadcast with this page's tag;
        // a selected system app first asks whether to include it.
        Intent chosen = new Intent("rikka.appops.action.APPLY_TEMPLATE_DIALOG_SELECTED")
                .putExtra("rikka.appops.extra.DATA", new Template("t"));
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(
                new Intent(chosen).putExtra("rikka.appops.extra.UNIQUE_TAG", "another page"));
        assertNull(ShadowDialog.getLatestDialog());
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(
                new Intent(chosen).putExtra("rikka.appops.extra.UNIQUE_TAG", fragment.uniqueTag));
        ShadowLooper.idleMainLooper();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        assertEquals(activity.getResources().getQuantityString(R.plurals.include_system_apps_dialog_title, 1, 1),
                ((android.widget.TextView) question.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }
}
