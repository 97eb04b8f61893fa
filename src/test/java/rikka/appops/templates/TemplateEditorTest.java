/*
 * Drives the template editor activity in three ways. It builds and saves a template through the
 * UI, reopens a saved template and resets an op, and picks the strict background choice. Saved
 * results are checked by dropping TemplateStore's cached list and reading the file again; the last
 * test checks the editor's in-memory template instead. layOut and rowOf are shared with
 * TemplateListTest.
 */
package rikka.appops.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import rikka.appops.ModeEditDialog;
import rikka.appops.R;
import rikka.appops.Template;
import rikka.appops.TemplateEditorFragment;
import rikka.appops.TemplateStore;
import rikka.appops.template.TemplateEditorActivity;

@RunWith(RobolectricTestRunner.class)
public class TemplateEditorTest {

    @Before
    public void setUp() {
        // The file's place is kept across tests; each test starts with none.
        TemplateStore.templateFile.getValue().delete();
        // The cached list is dropped as well, so getTemplates reads from the now-deleted file.
        TemplateStore.templates = null;
    }

    /** Lays the whole list out, so every row has its holder. */
    static RecyclerView layOut(View root) {
        RecyclerView list = root.findViewById(android.R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 30000);
        return list;
    }

    /**
     * Finds a row by matching its title to the platform op name; rows without a title view are
     * skipped, and the test fails if no row matches.
     */
    static View rowOf(RecyclerView list, int op) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Relies on layOut having created every holder; a missing holder here would throw.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView title = holder.itemView.findViewById(android.R.id.title);
            if (title != null && AppOpsManager.opToName(op).equals(title.getText().toString())) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row for op " + op);
    }

    @Test
    public void aTemplateMadeInTheEditorIsReadBackFromTheFileAfterARestart() {
        // Started with only the reason extra, so the editor has no template passed in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateEditorActivity.class)
                .putExtra(TemplateEditorFragment.EXTRA_REASON, 0);
        TemplateEditorActivity activity = Robolectric.buildActivity(TemplateEditorActivity.class, intent).setup().get();
        TemplateEditorFragment editor = activity.findTemplateFragment();
        RecyclerView list = layOut(editor.requireView());

        ((EditText) list.findViewHolderForAdapterPosition(0).itemView.findViewById(android.R.id.edit)).setText("No camera");
        // A tap on the camera row opens its mode choice; "ignore" is picked.
        rowOf(list, AppOpsManager.OP_CAMERA).findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The mode dialog is the editor's only child fragment at this point.
        ModeEditDialog dialog = (ModeEditDialog) editor.getChildFragmentManager().getFragments().get(0);
        ((android.view.ViewGroup) dialog.getDialog().findViewById(android.R.id.list)).getChildAt(1).performClick();
        // changed records that there are unsaved edits.
        assertTrue(editor.changed);

        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Saving finishes the activity.
        assertTrue(activity.isFinishing());

        // Dropping the cache makes getTemplates read the file, as a restart would.
        TemplateStore.templates = null;
        List<Template> read = TemplateStore.getTemplates();
        assertEquals(1, read.size());
        assertEquals("No camera", read.get(0).getTitle());
        // Only the op that was given a mode is saved; unset ops are not written.
        assertEquals(1, read.get(0).getEntries().size());
        assertEquals(AppOpsManager.OP_CAMERA, read.get(0).getEntries().get(0).getOp());
        assertEquals(AppOpsManager.MODE_IGNORED, read.get(0).getEntries().get(0).getMode());
    }

    @Test
    public void resetPutsASetOpBackToUnsetAndTheSavedTemplateDropsIt() {
        Template template = new Template("Camera");
        template.getEntries().add(new Template.GroupOpEntry(AppOpsManager.OP_CAMERA, AppOpsManager.MODE_IGNORED));
        TemplateStore.saveTemplates(List.of(template));
        TemplateEditorActivity activity = Robolectric.buildActivity(TemplateEditorActivity.class,
                TemplateEditorActivity.newIntent(0, TemplateStore.getTemplates().get(0))).setup().get();
        RecyclerView list = layOut(activity.findTemplateFragment().requireView());

        View reset = rowOf(list, AppOpsManager.OP_CAMERA).findViewById(android.R.id.button2);
        // An op that has a mode shows its reset button.
        assertEquals(View.VISIBLE, reset.getVisibility());
        reset.performClick();
        shadowOf(activity).clickMenuItem(R.id.action_save);

        TemplateStore.templates = null;
        assertEquals("Camera", TemplateStore.getTemplates().get(0).getTitle());
        // The title survives, while the camera entry is gone.
        assertFalse(TemplateStore.getTemplates().get(0).getEntries().stream().anyMatch(e -> e.getOp() == AppOpsManager.OP_CAMERA));
    }

    @Test
    public void strictRunInBackgroundSetsBothBackgroundOpsToIgnore() {
        TemplateEditorActivity activity = Robolectric.buildActivity(TemplateEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TemplateEditorActivity.class)
                        .putExtra(TemplateEditorFragment.EXTRA_REASON, 0)).setup().get();
        TemplateEditorFragment editor = activity.findTemplateFragment();
        rowOf(layOut(editor.requireView()), AppOpsManager.OP_RUN_IN_BACKGROUND).findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ModeEditDialog dialog = (ModeEditDialog) editor.getChildFragmentManager().getFragments().get(0);
        // none, basic, strict
        ((android.view.ViewGroup) dialog.getDialog().findViewById(android.R.id.list)).getChildAt(2).performClick();

        // One choice writes two entries, one for each background op, and both are ignored.
        assertEquals(2, editor.template.getEntries().size());
        for (Template.GroupOpEntry entry : editor.template.getEntries()) {
            assertTrue(entry.getOp() == AppOpsManager.OP_RUN_IN_BACKGROUND || entry.getOp() == AppOpsManager.OP_RUN_ANY_IN_BACKGROUND);
            assertEquals(AppOpsManager.MODE_IGNORED, entry.getMode());
        }
    }
}
