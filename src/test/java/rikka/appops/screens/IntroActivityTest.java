/*
 * Opens IntroActivity on its work-mode page through the delegate extra, picks the root option in
 * the radio group and confirms. The choice must be saved as working mode 1, and the next activity
 * must start with the root setup delegate while the intro finishes.
 */
package rikka.appops.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rikka.appops.IntroActivity;
import rikka.appops.Prefs;
import rikka.appops.R;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void workModePageSavesTheModeAndOpensItsSetupPage() {
        Context context = RuntimeEnvironment.getApplication();
        Prefs.store = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        Intent intent = new Intent(context, IntroActivity.class)
                .putExtra("rikka.appops.intent.extra.EXTRA_DELEGATE", "DELEGATE_SELECT_WORK_MODE");
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        ((RadioGroup) activity.findViewById(R.id.content_container).findViewById(R.id.mode_root).getParent()).check(R.id.mode_root);
        activity.findViewById(android.R.id.button1).performClick();

        // Checking the root option and pressing button1 stores 1 as the working mode.
        assertEquals(1, Prefs.getWorkingMode());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("DELEGATE_ROOT_SETUP", next.getStringExtra("rikka.appops.intent.extra.EXTRA_DELEGATE"));
        assertTrue(activity.isFinishing());
    }
}
