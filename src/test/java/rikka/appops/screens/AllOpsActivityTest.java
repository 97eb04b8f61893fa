/*
 * Opens AllOpsActivity and checks that its list holds a header row plus one row per app op, and
 * that the first op row is labelled with the name of op 0.
 */
package rikka.appops.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AppOpsManager;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rikka.appops.Prefs;
import rikka.appops.allops.AllOpsActivity;

@RunWith(RobolectricTestRunner.class)
public class AllOpsActivityTest {

    @Test
    public void listsEveryOp() {
        Prefs.store = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
        AllOpsActivity activity = Robolectric.buildActivity(AllOpsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(android.R.id.list);
        // the header, then one row per op
        assertEquals(AppOpsManager._NUM_OP + 1, list.getAdapter().getItemCount());
        // Measuring and laying out at a fixed size makes the RecyclerView bind rows. Position 1
        // can then be found, and it holds op 0 because position 0 is the header.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(1);
        assertNotNull(first);
        assertEquals(AppOpsManager.opToName(0), ((TextView) first.itemView.findViewById(android.R.id.text1)).getText().toString());
    }
}
