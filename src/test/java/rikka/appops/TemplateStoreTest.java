/*
 * Saves templates through TemplateStore, reads them back from its file, and checks that an
 * unreadable file gives an empty list. Setting TemplateStore.templates to null before each read
 * drops the in-memory list, so getTemplates has to load from the file rather than return what the
 * save left behind.
 */
package rikka.appops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AppOpsManager;
import android.util.AtomicFile;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TemplateStoreTest {

    @Before
    public void setUp() {
        // Set by the Application once it is in the build.
        if (Prefs.store == null) {
            Prefs.store = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
        }
        // Each test starts with no cached templates, whatever an earlier test left.
        TemplateStore.templates = null;
    }

    @Test
    public void savedTemplatesAreReadBackFromTheFileAfterARestart() {
        Template camera = new Template("No camera");
        camera.getEntries().add(new Template.GroupOpEntry(AppOpsManager.OP_CAMERA, AppOpsManager.MODE_IGNORED));
        // An op this system does not know is left out when read back.
        camera.getEntries().add(new Template.GroupOpEntry(100000, AppOpsManager.MODE_ALLOWED));
        Template location = new Template("Location");
        location.getEntries().add(new Template.GroupOpEntry(AppOpsManager.OP_COARSE_LOCATION, AppOpsManager.MODE_ALLOWED));
        TemplateStore.saveTemplates(Arrays.asList(camera, location));

        // Dropping the cache here plays the part of a restart.
        TemplateStore.templates = null;
        List<Template> read = TemplateStore.getTemplates();

        assertEquals(2, read.size());
        assertEquals("No camera", read.get(0).getTitle());
        // One entry, not two: the entry with op 100000 was dropped on reading.
        assertEquals(1, read.get(0).getEntries().size());
        assertEquals(AppOpsManager.OP_CAMERA, read.get(0).getEntries().get(0).getOp());
        assertEquals(AppOpsManager.MODE_IGNORED, read.get(0).getEntries().get(0).getMode());
        assertEquals("Location", read.get(1).getTitle());
        assertEquals(AppOpsManager.OP_COARSE_LOCATION, read.get(1).getEntries().get(0).getOp());
    }

    @Test
    public void aBadFileGivesNoTemplates() throws Exception {
        // templateFile is read through getValue, giving the same AtomicFile the store reads from.
        AtomicFile file = TemplateStore.templateFile.getValue();
        FileOutputStream stream = file.startWrite();
        // These four bytes replace the file's whole content; the assertion below expects
        // getTemplates to return an empty list rather than throw.
        stream.write(new byte[]{7, 35, 0, 0});
        file.finishWrite(stream);

        TemplateStore.templates = null;
        assertTrue(TemplateStore.getTemplates().isEmpty());
    }
}
