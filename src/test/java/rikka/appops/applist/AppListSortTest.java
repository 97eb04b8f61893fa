/*
 * Checks that AppEntryComparator orders entries for each list_sort mode. app builds an AppEntry
 * from a package name, a label and two timestamps. sorted copies the given entries, sorts them
 * with a comparator made for one mode and returns their package names in order, so each assertion
 * compares the whole resulting order.
 */
package rikka.appops.applist;

import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rikka.appops.AppEntry;
import rikka.appops.AppEntryComparator;

/**
 * list_sort as the home menu writes it: 0 by label, 1 by install time and 2 by update time,
 * the newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppListSortTest {

    /**
     * Only the package name, label, first install time and last update time vary; the other
     * constructor arguments are the same for every entry.
     */
    private static AppEntry app(String packageName, String label, long installed, long updated) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.firstInstallTime = installed;
        packageInfo.lastUpdateTime = updated;
        return new AppEntry(0, Process.myUserHandle(), packageInfo, label);
    }

    private static List<String> sorted(int mode, AppEntry... apps) {
        List<AppEntry> list = new ArrayList<>(Arrays.asList(apps));
        list.sort(new AppEntryComparator(mode));
        List<String> names = new ArrayList<>();
        for (AppEntry app : list) names.add(app.packageName);
        return names;
    }

    @Test
    public void sortsByLabelInstallTimeAndUpdateTime() {
        // The expected label order is Browser, camera, Clock, which holds only if labels are
        // compared without regard to case: a plain string comparison would put the lowercase
        // camera after Clock.
        AppEntry camera = app("com.example.camera", "camera", 300, 400);
        AppEntry browser = app("com.example.browser", "Browser", 100, 900);
        AppEntry clock = app("com.example.clock", "Clock", 200, 500);

        assertEquals(Arrays.asList("com.example.browser", "com.example.camera", "com.example.clock"),
                sorted(0, camera, browser, clock));
        // Install times 300, 200 and 100 give camera, clock, browser, the newest first.
        assertEquals(Arrays.asList("com.example.camera", "com.example.clock", "com.example.browser"),
                sorted(1, camera, browser, clock));
        // Update times 900, 500 and 400 give browser, clock, camera, an order unlike the install
        // order, so the two modes can't be mixed up.
        assertEquals(Arrays.asList("com.example.browser", "com.example.clock", "com.example.camera"),
                sorted(2, camera, browser, clock));
    }
}
