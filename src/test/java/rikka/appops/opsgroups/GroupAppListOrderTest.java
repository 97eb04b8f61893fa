package rikka.appops.opsgroups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AppOpsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rikka.appops.AppEntry;
import rikka.appops.GroupInfo;
import rikka.appops.InstanceCache;
import rikka.appops.OpRule;
import rikka.appops.OpsGroupAppListViewModel;
import rikka.appops.PackageOps;
import rikka.appops.Prefs;
import rikka.appops.Resource;
import rikka.appops.app.OpEntryCompat;

/**
 * The order and rows of one group's app list: last used first (the latest use of any of the
 * group's ops) by default, else the list order chosen in the menu; system apps only when shown;
 * an open search keeps the apps whose label or package holds the text.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAppListOrderTest {

    private static final OpRule CAMERA = new OpRule(1, "Camera", 0,
            Arrays.asList(AppOpsManager.OP_CAMERA, AppOpsManager.OP_PHONE_CALL_CAMERA), true);

    @After
    public void tearDown() {
        InstanceCache.INSTANCE.cache.clear();
    }

    /** An app whose group ops were last used at the given times (0: never). */
    private static AppEntry app(String packageName, String label, int uid, boolean system, long installed,
                                long cameraUsed, long callCameraUsed) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.firstInstallTime = installed;
        ArrayList<OpEntryCompat> ops = new ArrayList<>();
        ops.add(new OpEntryCompat(AppOpsManager.OP_CAMERA, AppOpsManager.MODE_ALLOWED, cameraUsed, 0, 0));
        ops.add(new OpEntryCompat(AppOpsManager.OP_PHONE_CALL_CAMERA, AppOpsManager.MODE_ALLOWED, callCameraUsed, 0, 0));
        InstanceCache.INSTANCE.getOrCreate(uid, packageName).setValue(new Resource<>(1, new PackageOps(packageName, uid, ops), null));
        return new AppEntry(0, Process.myUserHandle(), info, label);
    }

    private static List<String> rows(OpsGroupAppListViewModel model) throws InterruptedException {
        model.getApps().setValue(null);
        model.invalidateViewOptions();
        for (int i = 0; i < 250 && model.getApps().getValue() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Resource<?> resource = model.getApps().getValue();
        assertTrue(resource != null && resource.status == 1);
        List<String> names = new ArrayList<>();
        for (Object app : (List<?>) resource.data) names.add(((AppEntry) app).packageName);
        return names;
    }

    @Test
    public void lastUsedFirstThenMenuOrderAndFilters() throws Exception {
        Prefs.getPreferences().edit().putBoolean("show_system_app", false).commit();
        OpsGroupAppListViewModel model = new OpsGroupAppListViewModel();
        model.opsGroup = new GroupInfo(CAMERA, Arrays.asList(
                app("com.example.scanner", "Scanner", 10101, false, 300, 500, 0),
                // its latest use is of the group's second op
                app("com.example.video", "Video", 10102, false, 100, 200, 900),
                app("com.example.notes", "Notes", 10103, false, 200, 0, 0),
                app("com.android.camera", "System camera", 1000, true, 50, 9000, 0)));

        // Last used first is on by default; the system app is not shown.
        assertEquals(Arrays.asList("com.example.video", "com.example.scanner", "com.example.notes"), rows(model));

        // Off, the list order of the menu (install time, newest first) applies.
        Prefs.getPreferences().edit().putBoolean("ops_group_apps_list_used_first", false).putInt("list_sort", 1).commit();
        assertEquals(Arrays.asList("com.example.scanner", "com.example.notes", "com.example.video"), rows(model));

        // System apps shown.
        Prefs.getPreferences().edit().putBoolean("show_system_app", true).commit();
        assertEquals(Arrays.asList("com.example.scanner", "com.example.notes", "com.example.video", "com.android.camera"), rows(model));

        // An open search: nothing until text is typed, then label or package name matches.
        model.isSearching = true;
        assertEquals(Arrays.asList(), rows(model));
        model.searchQuery = "camera";
        assertEquals(Arrays.asList("com.android.camera"), rows(model));
        model.searchQuery = "no";
        assertEquals(Arrays.asList("com.example.notes"), rows(model));
    }
}
