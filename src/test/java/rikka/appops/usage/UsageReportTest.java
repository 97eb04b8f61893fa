/*
 * Checks how UsageViewModel turns the remote history into a UsageReport. history() swaps
 * AppOpsRemoteHolder.service for an in-process stub that answers any range with a fixed list, and
 * load() asks the model to load, then polls its LiveData until a result is set. The test compares
 * totals, groups, per-app counts, order and shares. setUp installs two packages and loads English
 * op labels, which the group names are compared against.
 */
package rikka.appops.usage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import moe.shizuku.server.ServerStandIn;
import rikka.appops.AppOpsRemoteHolder;
import rikka.appops.IAppOpsRemoteService;
import rikka.appops.HistoricalOp;
import rikka.appops.OpIconMap;
import rikka.appops.OsSupport;
import rikka.appops.ParcelableList;
import rikka.appops.Prefs;
import rikka.appops.Resource;
import rikka.appops.UsageReport;
import rikka.appops.UsageViewModel;

@RunWith(RobolectricTestRunner.class)
public class UsageReportTest {
    /**
     * Taken once when the class loads; each use is dated so many minutes before it, and the
     * latest-first check compares against it.
     */
    private static final long NOW = System.currentTimeMillis();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Prefs.store = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        OsSupport.onBinderReceived(new ServerStandIn(app, 13), 0, 13);
        // English labels make the group names come out as Camera and Location for the assertions.
        OpIconMap.loadLabels(app, Locale.ENGLISH);
        install("com.example.camera", 10101);
        install("com.example.maps", 10102);
    }

    @After
    public void tearDown() {
        AppOpsRemoteHolder.service = null;
    }

    private void install(String packageName, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * The start is NOW less the minutes in milliseconds, so 10 minutes gives NOW - 600000; the
     * duration is a fixed 1000.
     */
    private static HistoricalOp use(String packageName, int uid, String op, String mode, long minutesAgo) {
        return new HistoricalOp(0, NOW - minutesAgo * 60000L, packageName, uid, op, mode, 1000L, null);
    }

    /** The remote service's history, as the privileged process would answer it. */
    private static void history(List<HistoricalOp> events) {
        AppOpsRemoteHolder.service = new IAppOpsRemoteService.Stub() {
            @Override
            public ParcelableList<HistoricalOp> queryRange(long from, long to) {
                return new ParcelableList<>(events);
            }

            // The other methods do nothing or return null.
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

    /**
     * Runs up to 200 rounds of idling the main looper and sleeping 10 ms. A status of 3 keeps
     * waiting; any other status must be 1, failing with the resource's error text, and then the
     * report is its data.
     */
    private static UsageReport load(UsageViewModel model) throws InterruptedException {
        model.loadUsage();
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Resource resource = (Resource) model.usage.getValue();
            if (resource != null && resource.status != 3) {
                assertEquals(String.valueOf(resource.error), 1, resource.status);
                return (UsageReport) resource.data;
            }
            Thread.sleep(10);
        }
        // No result within the rounds fails the test.
        throw new AssertionError("no usage report");
    }

    @Test
    public void usesAreGroupedByOpGroupAndCounted() throws Exception {
        // The uid 1010102 is 10 * 100000 + 10102, the maps app id under user 10; 10109 belongs to
        // no installed package.
        history(Arrays.asList(
                use("com.example.camera", 10101, "CAMERA", "allow", 30),
                use("com.example.camera", 10101, "CAMERA", "allow", 10),
                use("com.example.camera", 10101, "CAMERA", "ignore", 20),
                use("com.example.maps", 10102, "FINE_LOCATION", "allow", 5),
                // another user's app, an op of no group and a package that is not installed
                use("com.example.maps", 1010102, "FINE_LOCATION", "allow", 5),
                use("com.example.camera", 10101, "VIBRATE", "allow", 5),
                use("com.example.gone", 10109, "CAMERA", "allow", 5)));

        UsageReport report = load(new UsageViewModel());

        // Four uses are counted: the three camera uses, the ignored one included, and the location
        // use of uid 10102. The other three are left out.
        assertEquals(4, report.total);
        // Two apps have counted uses: the camera app and the maps app.
        assertEquals(2, report.userCount);
        assertEquals(2, report.apps.size());
        // The group with three uses comes before the one with a single use.
        UsageReport.AppUsage camera = report.apps.get(0);
        assertEquals("Camera", camera.rule.packageName);
        assertEquals(3, camera.count);
        assertEquals("com.example.camera", camera.users.get(0).app.packageName);
        assertEquals(3, camera.users.get(0).count);
        // the latest use first
        assertEquals(NOW - 10 * 60000L, camera.pairs.get(0).second.start);
        UsageReport.AppUsage location = report.apps.get(1);
        assertEquals("Location", location.rule.packageName);
        assertEquals(1, location.count);
        // shares are scaled so that the largest is 100: 3 and 1 of 4 uses give 100 and 33.3
        assertEquals(100f, camera.percent, 0.01f);
        assertEquals(100f / 3, location.percent, 0.01f);
    }
}
