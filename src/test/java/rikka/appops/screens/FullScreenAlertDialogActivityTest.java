/*
 * Builds FullScreenAlertDialogActivity for three type values and checks how each one closes. The
 * intent helper adds a bundle with a title and text under the argument extra. Type 0 shows the
 * text in the activity's own layout, and its button1 finishes the activity. Type 1 shows the text
 * in an AlertDialog whose positive button finishes the activity, and type 5 finishes right after
 * setup.
 */
package rikka.appops.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import rikka.appops.Prefs;
import rikka.appops.app.FullScreenAlertDialogActivity;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAlertDialogActivityTest {
    /**
     * The application context comes from Robolectric when the test instance is created, so the
     * field can be used in setUp and in intent().
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Prefs.store = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private Intent intent(int type) {
        Bundle argument = new Bundle();
        argument.putCharSequence(Intent.EXTRA_TITLE, "Title " + type);
        argument.putCharSequence(Intent.EXTRA_TEXT, "Text " + type);
        // Title and text carry the type number, so each test can tell its own text apart; type 1,
        // for example, gives Text 1.
        return FullScreenAlertDialogActivity.createIntent(context, type).putExtra("rikka.appops.extra.ARGUMENT", argument);
    }

    @Test
    public void primaryShowsAPageThatCloses() {
        FullScreenAlertDialogActivity activity = Robolectric.buildActivity(FullScreenAlertDialogActivity.class, intent(0)).setup().get();
        assertEquals("Text 0", ((TextView) activity.findViewById(android.R.id.message)).getText().toString());
        activity.findViewById(android.R.id.button1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondaryShowsADialogThatCloses() {
        FullScreenAlertDialogActivity activity = Robolectric.buildActivity(FullScreenAlertDialogActivity.class, intent(1)).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Text 1", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the looper after the click lets work posted by the dialog's button finish before
        // the activity is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownTypeCloses() {
        // An unknown type shows neither the page nor the dialog; the activity is already finishing
        // once setup returns.
        assertTrue(Robolectric.buildActivity(FullScreenAlertDialogActivity.class, intent(5)).setup().get().isFinishing());
    }
}
