package rikka.appops.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import rikka.appops.DialogHelper;
import rikka.appops.PreferenceHelper;
import rikka.appops.R;
import rikka.appops.backend.BackendServer;

/**
 * Help as the home screen loads it (from the backend stand-in into the database) and as it is
 * opened: the index, and appops-client://help/&lt;id&gt; links.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    private static Path data;
    private static BackendServer server;

    /** The backend's port is set before the app starts: the app's client keeps the base URL it starts with. */
    @BeforeClass
    public static void chooseBackendPort() throws Exception {
        // The server reads files under this directory; help.json goes in its appops folder.
        data = Files.createTempDirectory("backend");
        Files.createDirectories(data.resolve("appops"));
        // Port 0 lets the server pick a free port; the server is stopped at once and only its base
        // URL, with that port, is kept.
        server = BackendServer.start(data, 0);
        server.stop();
        System.setProperty("appops.api.base_url", server.baseUrl());
    }

    @Before
    public void startBackend() throws Exception {
        // Two entries: working_mode is listed, while shizuku_download has hide_from_list set and
        // can only be reached by link.
        Files.write(data.resolve("appops/help.json"), ("["
                + "{\"id\":\"working_mode\",\"position\":0,\"title\":{\"en\":\"Working modes\"},\"content\":{\"en\":\"http://127.0.0.1/working_mode\"},\"hide_from_list\":false},"
                + "{\"id\":\"shizuku_download\",\"position\":1,\"title\":{\"en\":\"Download\"},\"content\":{\"en\":\"http://127.0.0.1/download\"},\"hide_from_list\":true}"
                + "]").getBytes(StandardCharsets.UTF_8));
        // Started on the port chosen in chooseBackendPort, read back from the property, so the URL
        // the app kept still reaches it.
        server = BackendServer.start(data, Uri.parse(System.getProperty("appops.api.base_url")).getPort());
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    @AfterClass
    public static void clearBackend() {
        // Cleared so that later test classes don't get this backend's URL.
        System.clearProperty("appops.api.base_url");
    }

    /** The home screen's refresh: loads the index in the background; waits until it is stored. */
    private static void refreshHelp() throws InterruptedException {
        DialogHelper.update(RuntimeEnvironment.getApplication());
        // Up to 100 checks 50 ms apart, about five seconds, stopping once help_entities is no
        // longer 0; a timeout does not fail here, but the assertions that follow would.
        for (int i = 0; i < 100 && PreferenceHelper.getLong(RuntimeEnvironment.getApplication(), "help_entities") == 0; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void indexShowsTheLoadedEntriesAlsoWhenTheBackendSendsBadJsonOrIsDown() throws Exception {
        refreshHelp();
        // A cut-off JSON array, so the next update gets a body it cannot parse.
        Files.write(data.resolve("appops/help.json"), "[{\"id\": ".getBytes(StandardCharsets.UTF_8));
        DialogHelper.update(RuntimeEnvironment.getApplication());
        // A fixed pause rather than polling: help_entities is already set from the first refresh,
        // so there is nothing to wait for.
        Thread.sleep(1000);
        // With the server down as well, the screen has only what the first refresh stored.
        server.stop();

        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        PreferenceGroup help = page.findPreference("help");

        // Only working_mode appears; the entry hidden from the list is left out of the index.
        assertEquals(1, help.getPreferenceCount());
        assertEquals("Working modes", help.getPreference(0).getTitle().toString());

        help.getPreference(0).performClick();
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        // Clicking an entry opens its content URL.
        assertEquals(Uri.parse("http://127.0.0.1/working_mode"), opened.getData());
    }

    @Test
    public void helpLinkOpensItsEntryAndAnUnknownOneSaysSo() throws Exception {
        refreshHelp();

        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("appops-client://help/shizuku_download"))).setup().get();
        // A known id opens its content URL at once, even for an entry hidden from the index, and
        // the screen finishes.
        assertEquals(Uri.parse("http://127.0.0.1/download"), Shadows.shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(HelpActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("appops-client://help/nothing"))).setup().get();
        // Runs the pending main-looper tasks, so the toast for the unknown id has been shown
        // before it is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The unknown id appears in the message as it was given in the link.
        assertEquals("Can't find help nothing.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void copyInfoPutsTheDebugInfoOnTheClipboard() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_copy_info);

        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // Only the start of the text is checked: it must begin with the Android version line.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("Android Version: "));
    }
}
