package rikka.appops;

import static org.junit.Assert.assertEquals;

import android.app.AppOpsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Templates and backups keep ops and modes by name and read them back by name: every op and mode
 * must come back as itself, and an unknown name as -1.
 */
@RunWith(RobolectricTestRunner.class)
public class AppOpsUtilsTest {

    @Test
    public void namesReadBackAsTheSameOpAndMode() {
        for (int op = 0; op < AppOpsManager._NUM_OP; op++) {
            assertEquals(op, AppOpsUtils.nameToOp(AppOpsUtils.opToName(op)));
        }
        for (int mode = AppOpsManager.MODE_ALLOWED; mode <= AppOpsManager.MODE_FOREGROUND; mode++) {
            assertEquals(mode, AppOpsUtils.nameToMode(AppOpsUtils.modeToName(mode)));
        }
        assertEquals(-1, AppOpsUtils.nameToOp("NO_SUCH_OP"));
        assertEquals(-1, AppOpsUtils.nameToMode("no_such_mode"));
    }
}
