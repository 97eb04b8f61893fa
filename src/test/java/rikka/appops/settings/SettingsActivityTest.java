package rikka.appops.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import rikka.appops.LocaleHolder;
import rikka.appops.Prefs;
import rikka.appops.R;

/**
 * The settings screen as the home drawer and the dialogs open it: one page per intent action.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @After
    public void tearDown() {
        LocaleHolder.appLocale = Locale.getDefault();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private static ActivityController<SettingsActivity> open(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).setAction(action);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        // The page is added once the app context is resolved off the main thread.
        for (int i = 0; i < 100 && controller.get().getCurrentFragment() == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void eachActionOpensItsPageWithItsTitle() {
        String[][] pages = {
                {"rikka.appops.settings.AUTO_RECOVERY", "auto_recovery", "AutoRecoverySettingsFragment"},
                {"rikka.appops.settings.USAGE_MONITOR", "usage_monitor", "UsageMonitorPreferenceFragment"},
                {"rikka.appops.settings.CLIPBOARD_MONITOR", "clipboard_monitor", "ClipboardMonitorSettingsFragment"},
                {"rikka.appops.settings.NEW_APP_BEHAVIOR", "new_app_behavior", "Constants"},
                {"rikka.appops.settings.TEMPLATES", "template", "IntentActions"},
                {null, "settings", "ConstantsHolder"},
        };
        for (String[] page : pages) {
            SettingsActivity activity = open(page[0]).get();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            assertEquals(page[2], shown.getClass().getSimpleName());
            int title = activity.getResources().getIdentifier(page[1], "string", activity.getPackageName());
            assertEquals(activity.getString(title), activity.getSupportActionBar().getTitle().toString());
        }
    }

    @Test
    public void darkThemeIsStoredWhereTheAppReadsItAndApplied() {
        SettingsActivity activity = open(null).get();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) activity.getCurrentFragment();
        Preference nightMode = page.findPreference("night_mode");

        assertTrue(nightMode.callChangeListener(AppCompatDelegate.MODE_NIGHT_YES));

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, Prefs.getPreferences().getInt("night_mode", -1));
    }

    @Test
    public void languageIsStoredWhereTheAppReadsItAndTheScreenIsShownInIt() {
        ActivityController<SettingsActivity> controller = open(null);
        ListPreference language = ((PreferenceFragmentCompat) controller.get().getCurrentFragment()).findPreference("language");

        if (language.callChangeListener("zh-CN")) {
            language.setValue("zh-CN");
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Locale.forLanguageTag("zh-CN"), Prefs.getLocale());
        // The screen was recreated in the new language.
        assertEquals(Locale.forLanguageTag("zh-CN"), controller.get().getResources().getConfiguration().getLocales().get(0));
    }
}
