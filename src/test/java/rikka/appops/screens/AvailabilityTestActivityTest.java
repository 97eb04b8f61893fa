/*
 * Runs the availability check in privileged mode and checks the report it writes and the copy
 * button. The impl preference of 3 and the ServerStandIn binder are set before the activity is
 * built. The io scheduler is swapped for trampoline so the check's background work runs on the
 * calling thread, and tearDown resets RxJavaPlugins so the swap does not leak into other tests.
 */
package rikka.appops.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import moe.shizuku.server.ServerStandIn;
import rikka.appops.AvailabilityTestActivity;
import rikka.appops.OsSupport;
import rikka.appops.Prefs;

@RunWith(RobolectricTestRunner.class)
public class AvailabilityTestActivityTest {

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void reportListsTheWorkingModeAndIsCopied() {
        Context context = RuntimeEnvironment.getApplication();
        Prefs.store = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        Prefs.store.edit().putString("impl", "3").commit();
        OsSupport.onBinderReceived(new ServerStandIn(context, 13), 2000, 13);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());

        AvailabilityTestActivity activity = Robolectric.buildActivity(AvailabilityTestActivity.class).setup().get();
        activity.findViewById(android.R.id.button1).performClick();
        // Idling the main looper delivers the results posted back to the UI before the report text
        // is read.
        ShadowLooper.idleMainLooper();

        String report = ((TextView) activity.findViewById(android.R.id.text1)).getText().toString();
        // The report names the working mode and the calls it tried, each followed by a newline,
        // and ends with the finish marker. After the run, button2 is enabled.
        assertTrue(report, report.contains("Shizuku mode\n"));
        assertTrue(report, report.contains("getPackageOp(\"rikka.appops\")\n"));
        assertTrue(report, report.endsWith("test finished"));
        assertTrue(activity.findViewById(android.R.id.button2).isEnabled());

        // button3 copies the report: the first clip item must equal the text shown, character for
        // character.
        activity.findViewById(android.R.id.button3).performClick();
        ClipboardManager clipboard = context.getSystemService(ClipboardManager.class);
        assertEquals(report, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
