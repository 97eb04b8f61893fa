/*
 * Shows BackgroundBehaviorDialog over an AllOpsActivity, with a key, a label and a timeout of 2 in
 * its arguments, and checks the ignore button. The button starts disabled and is enabled once the
 * main looper's clock has moved 3 seconds. It is then labelled with the label, and a click saves
 * true under the key in Prefs.store.
 */
package rikka.appops.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import rikka.appops.BackgroundBehaviorDialog;
import rikka.appops.Prefs;
import rikka.appops.allops.AllOpsActivity;

@RunWith(RobolectricTestRunner.class)
public class BackgroundBehaviorDialogTest {

    @Test
    public void ignoreWaitsForItsCountdownThenSavesTheKey() {
        Prefs.store = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
        FragmentActivity activity = Robolectric.buildActivity(AllOpsActivity.class).setup().get();
        Bundle arguments = new Bundle();
        arguments.putString("BackgroundBehaviorDialog:key", "ignore_background_example");
        arguments.putString("BackgroundBehaviorDialog:label", "Example");
        // With a timeout of 2, advancing 3 seconds is enough for the countdown to end; the test
        // does not pin the exact moment it ends.
        arguments.putInt("BackgroundBehaviorDialog:timeout", 2);
        BackgroundBehaviorDialog dialogFragment = new BackgroundBehaviorDialog();
        dialogFragment.setArguments(arguments);
        dialogFragment.show(activity.getSupportFragmentManager(), null);
        // show commits the fragment asynchronously, so the looper must run before the dialog
        // exists and can be fetched.
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button ignore = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ignore.isEnabled());
        // Idling with a duration advances the paused looper's clock by 3 seconds and runs the
        // countdown's delayed messages due in that span.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(ignore.isEnabled());
        assertEquals("Ignore for Example", ignore.getText().toString());
        ignore.performClick();
        ShadowLooper.idleMainLooper();
        // The key from the arguments is the preference name written, read here with a default of
        // false so a missing write fails.
        assertTrue(Prefs.store.getBoolean("ignore_background_example", false));
    }
}
