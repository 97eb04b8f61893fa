/*
 * Tests the template list page's per-row menu. setUp saves two templates and opens the settings
 * activity with the template editor action. It waits for that activity's fragment and lays out the
 * list. pick opens a row's popup and runs one item; reread drops the cache and reads the file
 * back.
 */
package rikka.appops.templates;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import rikka.appops.IntentActions;
import rikka.appops.MenuViewHolder;
import rikka.appops.R;
import rikka.appops.Template;
import rikka.appops.TemplateStore;
import rikka.appops.settings.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class TemplateListTest {
    /**
     * Laid out in setUp and laid out again after each pick.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        TemplateStore.templates = null;
        Template camera = new Template("No camera");
        camera.getEntries().add(new Template.GroupOpEntry(AppOpsManager.OP_CAMERA, AppOpsManager.MODE_IGNORED));
        TemplateStore.saveTemplates(Arrays.asList(camera, new Template("Empty")));
        // The templates page, as the home menu opens it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).setAction(IntentActions.TEMPLATE_EDITOR)).setup().get();
        // The page fragment appears only after posted work runs; the loop runs the looper up to
        // 100 times, 20 ms apart, until it exists.
        for (int i = 0; i < 100 && settings.getCurrentFragment() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        list = TemplateEditorTest.layOut(settings.getCurrentFragment().requireView());
    }

    /** Picks an item of a row's menu, as the row's menu button shows it. */
    private void pick(int row, int item) {
        MenuViewHolder holder = (MenuViewHolder) list.findViewHolderForAdapterPosition(row);
        holder.itemView.findViewById(android.R.id.button1).performClick();
        // The row keeps the popup it showed in its dialog field.
        PopupMenu menu = holder.dialog;
        menu.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The list is laid out again, so the holders match the changed list before the next pick.
        TemplateEditorTest.layOut(list.getRootView());
    }

    private static List<Template> reread() {
        TemplateStore.templates = null;
        return TemplateStore.getTemplates();
    }

    @Test
    public void copyDefaultAndDeleteDoWhatTheirMenuItemsSay() {
        // Copying row 0 inserts "No camera (copy)" right after it, at index 1, with the same
        // entries, which makes three templates.
        pick(0, R.id.action_create_copy);
        List<Template> templates = reread();
        assertEquals(3, templates.size());
        assertEquals("No camera (copy)", templates.get(1).getTitle());
        assertEquals(AppOpsManager.MODE_IGNORED, templates.get(1).getEntries().get(0).getMode());

        // Row 2 is now "Empty"; making it the default stores index 2.
        pick(2, R.id.action_set_as_default);
        assertEquals(2, TemplateStore.getDefaultTemplateIndex());

        pick(0, R.id.action_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Delete asks for confirmation, and in this dialog the neutral button is the one that
        // deletes.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        templates = reread();
        // Deleting row 0 leaves two templates, with the copy now first.
        assertEquals(2, templates.size());
        assertEquals("No camera (copy)", templates.get(0).getTitle());
    }
}
