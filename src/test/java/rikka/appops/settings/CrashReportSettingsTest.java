package rikka.appops.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import rikka.appops.Prefs;
import rikka.appops.backend.BackendServer;

/**
 * The crash report switch of the main settings shows what App Center took; deleting the data sent
 * asks the backend for this install and keeps crash reports off for good.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportSettingsTest {

    private static Path data;
    private static BackendServer server;

    /** The backend is set before the app starts: the app's client keeps the base URL it starts with. */
    @BeforeClass
    public static void startBackend() throws Exception {
        data = Files.createTempDirectory("backend");
        server = BackendServer.start(data, 0);
        System.setProperty("appops.api.base_url", server.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
        System.clearProperty("appops.api.base_url");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static PreferenceFragmentCompat mainSettings() throws InterruptedException {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
        waitFor(() -> activity.getCurrentFragment() != null);
        ShadowLooper.idleMainLooper();
        return (PreferenceFragmentCompat) activity.getCurrentFragment();
    }

    @Test
    public void switchShowsWhatAppCenterTookAndDeletingTheDataKeepsCrashReportsOff() throws Exception {
        PreferenceFragmentCompat page = mainSettings();
        TwoStatePreference crashReport = page.findPreference("enable_crash_report");
        waitFor(() -> crashReport.getOnPreferenceChangeListener() != null);
        // App Center runs here without an app secret, so its crash reports are off: the switch
        // shows that, and asking for them on changes neither.
        assertFalse(Crashes.isEnabled().get());
        assertFalse(crashReport.isChecked());
        crashReport.performClick();
        assertFalse(Crashes.isEnabled().get());
        assertFalse(crashReport.isChecked());
        assertFalse(Prefs.getPreferences().getBoolean("enable_crash_report", true));

        String installId = String.valueOf(AppCenter.getInstallId().get());
        Preference delete = page.findPreference("delete_appcenter_data");
        delete.performClick();
        waitFor(() -> Prefs.getPreferences().getBoolean("appcenter_permanent_disabled", false));
        assertTrue(Files.exists(data.resolve("appcenter-deleted").resolve(installId)));
        assertFalse(delete.isEnabled());
        assertFalse(crashReport.isEnabled());
        assertFalse(AppCenter.isEnabled().get());

        // Opened again, neither can be used.
        PreferenceFragmentCompat again = mainSettings();
        assertFalse(again.findPreference("enable_crash_report").isEnabled());
        assertFalse(again.findPreference("delete_appcenter_data").isEnabled());
    }
}
