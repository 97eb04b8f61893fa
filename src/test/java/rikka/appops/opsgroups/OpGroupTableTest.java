/*
 * Checks the op group table from AppOpsPermissions after loading English op labels: nine groups in
 * a fixed order, where each group gets its label and icon from its ops and keeps their op ids.
 * createGroup skips op names it does not know, and a group left with no ops falls back to a
 * generic label and icon.
 */
package rikka.appops.opsgroups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AppOpsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;

import rikka.appops.AppOpsPermissions;
import rikka.appops.OpIconMap;
import rikka.appops.OpRule;
import rikka.appops.R;

@RunWith(RobolectricTestRunner.class)
public class OpGroupTableTest {

    @Before
    public void setUp() {
        // The assertions compare English text, so labels are loaded in English before each test.
        OpIconMap.loadLabels(RuntimeEnvironment.getApplication(), Locale.ENGLISH);
    }

    @Test
    public void groupsTakeTheLabelAndIconOfTheirOps() {
        OpRule[] groups = new AppOpsPermissions().groups;
        assertEquals(9, groups.length);
        OpRule location = groups[0];
        assertEquals("Location", location.packageName);
        assertEquals(R.drawable.ic_permission_location_24dp, location.mode);
        assertEquals(AppOpsManager.OP_FINE_LOCATION, location.firstOpId);
        assertTrue(location.opIds.contains(AppOpsManager.OP_COARSE_LOCATION));
        assertEquals("Clipboard", groups[7].packageName);
        assertEquals(Arrays.asList(AppOpsManager.OP_READ_CLIPBOARD, AppOpsManager.OP_WRITE_CLIPBOARD), groups[7].opIds);
    }

    @Test
    public void unknownOpsAreDropped() {
        // The unknown name is skipped and the group keeps only the camera op, whose label it
        // takes.
        OpRule camera = AppOpsPermissions.createGroup(9, new String[]{"android:no_such_op", "android:camera"});
        assertEquals(Arrays.asList(AppOpsManager.OP_CAMERA), camera.opIds);
        assertEquals("Camera", camera.packageName);

        // With no known op left, the group gets the label unknown, the generic permission icon and
        // OP_NONE as its first op.
        OpRule none = AppOpsPermissions.createGroup(10, new String[]{"android:no_such_op"});
        assertTrue(none.opIds.isEmpty());
        assertEquals("unknown", none.packageName);
        assertEquals(R.drawable.ic_permission_24dp, none.mode);
        assertEquals(AppOpsManager.OP_NONE, none.firstOpId);
    }
}
