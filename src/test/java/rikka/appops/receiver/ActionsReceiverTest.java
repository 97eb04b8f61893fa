/*
 * Sends the app's package-removed action as an ordered broadcast straight to ActionsReceiver and
 * checks that only the named package's saved ops are deleted. Two rows are saved for user 0. The
 * final receiver given to sendOrderedBroadcast runs after ActionsReceiver, so it records whether
 * the removed package's rows were already gone by then; the other package's row must remain.
 */
package rikka.appops.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rikka.appops.BaseIgnoredOpsDao;
import rikka.appops.Contexts;
import rikka.appops.IgnoredOp;

@RunWith(RobolectricTestRunner.class)
public class ActionsReceiverTest {

    @Test
    public void aRemovedPackageLosesItsSavedModes() throws Exception {
        BaseIgnoredOpsDao saved = Contexts.application().getDatabase().getLastOpDao();
        saved.insert(new IgnoredOp(0, "com.example.gone", "CAMERA"));
        saved.insert(new IgnoredOp(0, "com.example.kept", "CAMERA"));

        // The broadcast counts as handled only once the saved modes are gone.
        boolean[] goneWhenHandled = new boolean[2];
        // An array lets the anonymous receiver report back: slot 0 marks that it ran, slot 1
        // whether the gone package had no rows left at that moment.
        Contexts.application().sendOrderedBroadcast(new Intent("rikka.appops.intent.action.PACKAGE_REMOVED")
                .setClass(Contexts.application(), ActionsReceiver.class)
                .putExtra("rikka.appops.intent.extra.PACKAGE_NAME", "com.example.gone")
                .putExtra("rikka.appops.intent.extra.USER_HANDLE", Process.myUserHandle()), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                goneWhenHandled[0] = true;
                goneWhenHandled[1] = saved.queryIgnoredOps(0, "com.example.gone").isEmpty();
            }
        }, null, 0, null, null);
        // Polls up to 100 times, idling the main looper and sleeping 50 ms, until the final
        // receiver has run.
        for (int i = 0; i < 100 && !goneWhenHandled[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue(goneWhenHandled[1]);
        assertEquals(1, saved.queryIgnoredOps(0, "com.example.kept").size());
    }
}
