package rikka.appops.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import moe.shizuku.server.ServerStandIn;
import rikka.appops.Resource;
import rikka.appops.AppOpsConnector;
import rikka.appops.AppOpsRemoteHolder;
import rikka.appops.HistoricalOp;
import rikka.appops.OsSupport;
import rikka.appops.Prefs;
import rikka.appops.R;
import rikka.appops.UsageHistoryFragment2;
import rikka.appops.home.HomeActivity;
import rikka.appops.home.usage.timeline.UsageTimelineActivity;

/**
 * The drawer's usage history page: op use that the system's op service reports to the app's remote
 * service, recorded by its history store, shown for the last day grouped by op group, a group's
 * timeline by day, and an app's detail from the timeline.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageHistoryPageTest {
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> screens = new java.util.ArrayList<>();

    /**
     * Keeps the controller before running setup, which creates, starts and resumes the activity,
     * so tearDown can still end it if a later assertion fails.
     */
    private <T extends android.app.Activity> T start(org.robolectric.android.controller.ActivityController<T> screen) {
        screens.add(screen);
        return screen.setup().get();
    }

    @After
    public void tearDown() {
        // The screens end, so they stop observing the process's state.
        for (org.robolectric.android.controller.ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
        // The static binder, connector and remote service are cleared so the next test starts with
        // no server at all.
        OsSupport.binder = null;
        AppOpsConnector.INSTANCE = null;
        AppOpsRemoteHolder.service = null;
    }

    /**
     * Polls up to 250 times, 20 ms apart, idling the main looper after each sleep so posted UI
     * work and observer callbacks get to run. The final assert turns a timeout of about five
     * seconds into a failure rather than a silent pass.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void install(Application app, String packageName, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.name = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The privileged service, with the app's remote service started as the app starts it. */
    private static ServerStandIn service(Application app) throws Exception {
        Prefs.getPreferences().edit().putString("impl", "3").apply();
        PermissionInfo permission = new PermissionInfo();
        permission.name = OsSupport.PERMISSION;
        // The permission is declared as owned by the privileged service's package and granted to
        // the application before the binder is handed over.
        permission.packageName = "moe.shizuku.privileged.api";
        shadowOf(app.getPackageManager()).addPermissionInfo(permission);
        shadowOf(app).grantPermissions(OsSupport.PERMISSION);
        ServerStandIn server = new ServerStandIn(app, 13);
        OsSupport.onBinderReceived(server, 2000, 13);
        AppOpsConnector.INSTANCE = null;
        AppOpsConnector.ensureConnected();
        return server;
    }

    /**
     * Reads the text at a bound row: id 0 means the row's item view is itself the TextView,
     * otherwise the child with that id is read. A row not bound yet gives a null holder and so a
     * NullPointerException.
     */
    private static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return ((TextView) (id == 0 ? holder.itemView : holder.itemView.findViewById(id))).getText().toString();
    }

    /**
     * Wraps the checked RemoteException in an AssertionError so the query can sit inside the
     * BooleanSupplier lambdas passed to waitFor.
     */
    private static List<HistoricalOp> history() {
        try {
            return AppOpsConnector.INSTANCE.queryRange(0, System.currentTimeMillis() + 1).items;
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void usesShowGroupedThenByDayThenTheAppDetailOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.example.camera", 10101);
        install(app, "com.example.maps", 10102);
        ServerStandIn server = service(app);
        // The system's op service reports two camera uses and a location use that starts and ends;
        // the remote service's history store writes them after a second.
        server.opNoted(AppOpsManager.OP_CAMERA, 10101, "com.example.camera", AppOpsManager.MODE_ALLOWED);
        server.opNoted(AppOpsManager.OP_CAMERA, 10101, "com.example.camera", AppOpsManager.MODE_ALLOWED);
        server.opActiveChanged(AppOpsManager.OP_FINE_LOCATION, 10102, "com.example.maps", true);
        server.opActiveChanged(AppOpsManager.OP_FINE_LOCATION, 10102, "com.example.maps", false);
        // Two seconds on the shadow clock make the delayed writes due; waitFor then expects three
        // rows: the two noted camera uses plus one for the location use that started and ended.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        waitFor(() -> history().size() == 3);

        // The launcher, once the privileged service is there, and its drawer's usage history page.
        HomeActivity activity = start(Robolectric.buildActivity(HomeActivity.class));
        // The drawer is used only once the launcher's second view model holds a state whose status
        // is 1.
        waitFor(() -> activity.getViewModel2().state.getValue() != null
                && ((Resource) activity.getViewModel2().state.getValue()).status == 1);
        activity.drawerBinding.navigationView.getMenu().performIdentifierAction(R.id.menu_usage_history, 0);
        // Idling lets the switch to the page finish before the page is looked up by its tag usage.
        ShadowLooper.idleMainLooper();
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("usage");
        assertTrue(page instanceof UsageHistoryFragment2 && !page.isHidden());
        RecyclerView list = page.requireView().findViewById(android.R.id.list);
        // The third holder must exist as well, because text() only reads rows that have been
        // bound.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);

        // Row 0 is the header; its summary takes 3 and 2, with the history holding three uses from
        // two apps in two groups.
        assertEquals(activity.getString(R.string.usage_history_summary, 3, 2), text(list, 0, 0));
        assertEquals("Camera", text(list, 1, android.R.id.title));
        assertEquals("2 times", text(list, 1, android.R.id.summary));
        assertEquals("Location", text(list, 2, android.R.id.title));

        // A new use shows after a pull on the list.
        server.opNoted(AppOpsManager.OP_CAMERA, 10101, "com.example.camera", AppOpsManager.MODE_ALLOWED);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        waitFor(() -> history().size() == 4);
        // The pull is simulated by reading SwipeRefreshLayout's private mListener through
        // reflection and calling onRefresh on it, as a swipe would, with no touch events.
        java.lang.reflect.Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(page.requireView().findViewById(R.id.swiperefresh))).onRefresh();
        // The camera row goes from 2 to 3 times once the refresh has reloaded the fourth recorded
        // use.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null && "3 times".equals(text(list, 1, android.R.id.summary)));

        // A tap on the camera group opens its timeline.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent timeline = shadowOf(activity).getNextStartedActivity();
        assertEquals(UsageTimelineActivity.class.getName(), timeline.getComponent().getClassName());
        // The camera group sits at adapter position 1 below the header but is the first group, so
        // the extra a carries 0.
        assertEquals(0, timeline.getIntExtra("a", -1));

        UsageTimelineActivity timelineActivity = start(Robolectric.buildActivity(UsageTimelineActivity.class, timeline));
        RecyclerView uses = timelineActivity.findViewById(android.R.id.list);
        // Four rows: the day header for today, then the three camera uses.
        waitFor(() -> uses.getAdapter() != null && uses.getAdapter().getItemCount() == 4
                && uses.findViewHolderForAdapterPosition(3) != null);
        assertEquals(activity.getString(R.string.usage_history_timeline_today), text(uses, 0, 0));
        assertEquals("com.example.camera", text(uses, 1, android.R.id.title));

        uses.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(timelineActivity).getNextStartedActivity();
        // Tapping a use opens the app detail screen, which is given the app as an AppEntry
        // parcelable under the APP_INFO extra.
        assertEquals("rikka.appops.appdetail.AppDetailActivity", detail.getComponent().getClassName());
        assertEquals("com.example.camera",
                ((rikka.appops.AppEntry) detail.getParcelableExtra("rikka.appops.intent.extra.APP_INFO")).packageName);
    }
}
