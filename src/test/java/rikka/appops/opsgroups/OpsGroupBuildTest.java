/*
 * Builds the op groups through SharedOpsViewModel against a connected app ops service and checks
 * which installed apps land in which group. One app requests camera with its camera op ignored,
 * the other requests fine location with that op allowed. load publishes a Resource on
 * groupLiveData, and each app appears in the group of the permission it requests, whether its op
 * is ignored or allowed; a group that no app requests stays empty.
 */
package rikka.appops.opsgroups;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import moe.shizuku.server.ServerStandIn;
import rikka.appops.AppEntry;
import rikka.appops.AppOpsConnector;
import rikka.appops.AppOpsRemoteHolder;
import rikka.appops.GroupInfo;
import rikka.appops.OsSupport;
import rikka.appops.Prefs;
import rikka.appops.Resource;
import rikka.appops.SharedOpsViewModel;
import rikka.appops.ViewUtils;

@RunWith(RobolectricTestRunner.class)
public class OpsGroupBuildTest {

    /**
     * Clears the static binder, connector and service handles so the next connection starts from
     * nothing; the test also runs this first.
     */
    @After
    public void tearDown() {
        OsSupport.binder = null;
        AppOpsConnector.INSTANCE = null;
        AppOpsRemoteHolder.service = null;
        ViewUtils.appOpsService = null;
    }

    /**
     * Adds a package requesting one permission and sets the given op to the given mode for its
     * uid.
     */
    private static void install(Application app, String packageName, int uid, String permission, int op, int mode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.requestedPermissions = new String[]{permission};
        shadowOf(app.getPackageManager()).installPackage(info);
        app.getSystemService(AppOpsManager.class).setMode(op, uid, packageName, mode);
    }

    private static List<String> apps(GroupInfo group) {
        List<String> names = new ArrayList<>();
        for (AppEntry app : group.apps) {
            names.add(app.packageName);
        }
        return names;
    }

    @Test
    public void groupsHoldTheAppsThatHaveTheirOps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        tearDown();
        Prefs.getPreferences().edit().putString("impl", "3").commit();
        install(app, "com.example.camera", 10101, android.Manifest.permission.CAMERA, AppOpsManager.OP_CAMERA, AppOpsManager.MODE_IGNORED);
        install(app, "com.example.maps", 10102, android.Manifest.permission.ACCESS_FINE_LOCATION, AppOpsManager.OP_FINE_LOCATION, AppOpsManager.MODE_ALLOWED);
        OsSupport.onBinderReceived(new ServerStandIn(app, 13), 0, 13);
        // The privileged service runs the app's remote service (here on this thread, as the
        // stand-in makes it in this process).
        AppOpsConnector.ensureConnected();

        SharedOpsViewModel model = new SharedOpsViewModel();
        model.load(app);
        Resource resource = null;
        // Polls up to 300 times at 20 ms, idling the main looper so posted LiveData values are
        // delivered, until a Resource with status 1 shows up; the value is read after the idle, so
        // the assert checks the newest one.
        for (int i = 0; i < 300 && (resource == null || resource.status != 1); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            resource = (Resource) model.groupLiveData.getValue();
        }
        assertEquals(1, resource.status);

        // The raw Resource carries the group list as its data, hence the unchecked cast.
        List<GroupInfo> groups = (List<GroupInfo>) resource.data;
        assertEquals(9, groups.size());
        // group 0 is location, 1 camera, 2 microphone
        assertEquals(0, groups.get(0).rule.code);
        // Only maps requested fine location, so it is the only app in group 0, and camera is the
        // only app in group 1.
        assertEquals(Collections.singletonList("com.example.maps"), apps(groups.get(0)));
        assertEquals(Collections.singletonList("com.example.camera"), apps(groups.get(1)));
        assertEquals(Collections.emptyList(), apps(groups.get(2)));
    }
}
