/*
 * Follows a mail from composeEmail to the app that is picked. One activity with a mailto SENDTO
 * filter is registered. composeEmail, started from AllOpsActivity, launches ChooserActivity, whose
 * list then holds just that app. Clicking the app must start that component with ACTION_SEND, with
 * the address and body as extras, and must finish the chooser.
 */
package rikka.appops.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import rikka.appops.ChooserActivity;
import rikka.appops.Prefs;
import rikka.appops.allops.AllOpsActivity;

@RunWith(RobolectricTestRunner.class)
public class ChooserActivityTest {

    @Test
    public void mailChooserSendsTheMailToTheChosenApp() {
        Context context = RuntimeEnvironment.getApplication();
        Prefs.store = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        // The filter matches SENDTO on the mailto scheme in the default category. This makes the
        // registered activity the only entry the chooser lists, hence the count of one.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(mail, filter);

        AllOpsActivity screen = Robolectric.buildActivity(AllOpsActivity.class).setup().get();
        ChooserActivity.composeEmail(screen, "support@app.example", "Subject", "Body", null);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChooserActivity.class.getName(), chooser.getComponent().getClassName());

        // The chooser is built from the very intent composeEmail started, so it receives the same
        // address, subject and body.
        ChooserActivity activity = Robolectric.buildActivity(ChooserActivity.class, chooser).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();

        // The chosen app gets ACTION_SEND rather than the SENDTO used to find it. The address
        // comes as a one-element EXTRA_EMAIL array and the body as EXTRA_TEXT.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(mail, sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertArrayEquals(new String[]{"support@app.example"}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Body", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(activity.isFinishing());
    }
}
