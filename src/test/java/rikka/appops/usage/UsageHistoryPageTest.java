package rikka.appops.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import moe.shizuku.server.ServerStandIn;
import rikka.appops.AppOpsActivity;
import rikka.appops.AppOpsRemoteHolder;
import rikka.appops.HistoricalOp;
import rikka.appops.IAppOpsRemoteService;
import rikka.appops.OsSupport;
import rikka.appops.ParcelableList;
import rikka.appops.Prefs;
import rikka.appops.R;
import rikka.appops.UsageHistoryFragment2;
import rikka.appops.home.usage.timeline.UsageTimelineActivity;

/**
 * The drawer's usage history page: op use of the last day grouped by op group, a group's timeline
 * by day, and an app's detail from the timeline.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageHistoryPageTest {
    private static final long NOW = System.currentTimeMillis();

    /** The pages' base screen with the home screen's menu, which the page's options act on. */
    public static class Host extends AppOpsActivity {
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            getMenuInflater().inflate(R.menu.home, menu);
            return true;
        }
    }

    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> screens = new java.util.ArrayList<>();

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
        OsSupport.binder = null;
        AppOpsRemoteHolder.service = null;
    }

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

    /** The privileged service and its remote service, which answers the op history. */
    private static void service(Application app, List<HistoricalOp> history) {
        Prefs.getPreferences().edit().putString("impl", "3").apply();
        PermissionInfo permission = new PermissionInfo();
        permission.name = OsSupport.PERMISSION;
        permission.packageName = "moe.shizuku.privileged.api";
        shadowOf(app.getPackageManager()).addPermissionInfo(permission);
        shadowOf(app).grantPermissions(OsSupport.PERMISSION);
        OsSupport.onBinderReceived(new ServerStandIn(app, 13), 2000, 13);
        AppOpsRemoteHolder.service = new IAppOpsRemoteService.Stub() {
            @Override
            public ParcelableList<HistoricalOp> queryRange(long from, long to) {
                return new ParcelableList<>(history);
            }

            @Override public void applyValues(int i, int i2, int i3) {}
            @Override public void ping() {}
            @Override public rikka.appops.PackageOps fetchItem(String s, int i, int i2, String[] a) { return null; }
            @Override public List<rikka.appops.PackageOps> fetchItems(int i, int[] a) { return null; }
            @Override public List<rikka.appops.PackageOps> queryItems(int i, String s, int[] a) { return null; }
            @Override public void reportEvent(int i, int i2, String s, int i3) {}
            @Override public void sendBundle(android.os.Bundle b) {}
            @Override public void setIntArray(int[] a) {}
            @Override public void submitRequest(int i, String s, ParcelableList<rikka.appops.UidState> l, int i2, String[] a) {}
        };
    }

    private static HistoricalOp use(String packageName, int uid, String op, long minutesAgo) {
        return new HistoricalOp(0, NOW - minutesAgo * 60000L, packageName, uid, op, "allow", 1000L, null);
    }

    private static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return ((TextView) (id == 0 ? holder.itemView : holder.itemView.findViewById(id))).getText().toString();
    }

    @Test
    public void usesShowGroupedThenByDayThenTheAppDetailOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.example.camera", 10101);
        install(app, "com.example.maps", 10102);
        service(app, Arrays.asList(
                use("com.example.camera", 10101, "CAMERA", 30),
                use("com.example.camera", 10101, "CAMERA", 10),
                use("com.example.maps", 10102, "FINE_LOCATION", 5)));

        AppOpsActivity activity = start(Robolectric.buildActivity(Host.class));
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, new UsageHistoryFragment2()).commitNow();
        RecyclerView list = activity.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);

        assertEquals(activity.getString(R.string.usage_history_summary, 3, 2), text(list, 0, 0));
        assertEquals("Camera", text(list, 1, android.R.id.title));
        assertEquals("2 times", text(list, 1, android.R.id.summary));
        assertEquals("Location", text(list, 2, android.R.id.title));

        // A tap on the camera group opens its timeline.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent timeline = shadowOf(activity).getNextStartedActivity();
        assertEquals(UsageTimelineActivity.class.getName(), timeline.getComponent().getClassName());
        assertEquals(0, timeline.getIntExtra("a", -1));

        UsageTimelineActivity timelineActivity = start(Robolectric.buildActivity(UsageTimelineActivity.class, timeline));
        RecyclerView uses = timelineActivity.findViewById(android.R.id.list);
        waitFor(() -> uses.getAdapter() != null && uses.getAdapter().getItemCount() == 3
                && uses.findViewHolderForAdapterPosition(2) != null);
        assertEquals(activity.getString(R.string.usage_history_timeline_today), text(uses, 0, 0));
        assertEquals("com.example.camera", text(uses, 1, android.R.id.title));

        uses.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(timelineActivity).getNextStartedActivity();
        assertEquals("rikka.appops.appdetail.AppDetailActivity", detail.getComponent().getClassName());
        assertEquals("com.example.camera",
                ((rikka.appops.AppEntry) detail.getParcelableExtra("rikka.appops.intent.extra.APP_INFO")).packageName);
    }
}
