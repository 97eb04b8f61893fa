/*
 * Filters the groups of OpsGroupsViewModel by label. The model is filled with the nine groups from
 * the table, each with no apps, and every call to invalidateViewOptions recomputes
 * getVisibleGroups. With no filter all groups show; an active filter with no query shows none, and
 * a query keeps the groups whose label holds it.
 */
package rikka.appops.opsgroups;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import rikka.appops.AppOpsPermissions;
import rikka.appops.GroupInfo;
import rikka.appops.OpIconMap;
import rikka.appops.OpRule;
import rikka.appops.OpsGroupsViewModel;
import rikka.appops.Resource;

@RunWith(RobolectricTestRunner.class)
public class OpsGroupSearchTest {

    /**
     * Resets the LiveData after reading it, so the next call waits for a fresh value instead of
     * reading this one again. It polls up to 200 times with 10 ms sleeps and fails with no groups
     * if nothing arrives.
     */
    private static List<String> visible(OpsGroupsViewModel model) throws InterruptedException {
        model.invalidateViewOptions();
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Resource resource = (Resource) model.getVisibleGroups().getValue();
            if (resource != null) {
                model.getVisibleGroups().setValue(null);
                List<String> labels = new ArrayList<>();
                for (Object group : (List) resource.data) {
                    labels.add(((GroupInfo) group).rule.packageName);
                }
                return labels;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no groups");
    }

    @Test
    public void searchMatchesGroupLabels() throws Exception {
        // English labels are loaded first, so cam matches only the Camera label.
        OpIconMap.loadLabels(RuntimeEnvironment.getApplication(), Locale.ENGLISH);
        OpsGroupsViewModel model = new OpsGroupsViewModel();
        for (OpRule rule : new AppOpsPermissions().groups) {
            model.groups.add(new GroupInfo(rule, Collections.emptyList()));
        }

        assertEquals(9, visible(model).size());
        model.filterActive = true;
        // an open search with nothing typed shows no group
        assertEquals(Collections.emptyList(), visible(model));
        model.filterQuery = "cam";
        assertEquals(Collections.singletonList("Camera"), visible(model));
    }
}
