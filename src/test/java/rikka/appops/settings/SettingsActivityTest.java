/*
 * Opens SettingsActivity with each page's intent action and checks the page's fragment, title and
 * stored preferences. It also checks the monitor or recovery service starts, stops and extras that
 * switches and dialogs lead to. open builds the activity and waits for its fragment. row lays out
 * the preference list and finds a row by title. monitorStart idles the main looper and drains
 * started-service intents, keeping the last. Some tests set static state through OsSupport,
 * TemplateStore, AppMonitorHandler, LocaleHolder and AppCompatDelegate, and tearDown puts it back.
 * Several tests drain earlier starts first, so later checks see only the starts their own clicks
 * caused.
 */
package rikka.appops.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.Locale;

import moe.shizuku.server.ServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import rikka.appops.LocaleHolder;
import rikka.appops.OsSupport;
import rikka.appops.PackageChangeCallback;
import rikka.appops.Template;
import rikka.appops.TemplateStore;
import rikka.appops.monitor.AppMonitorHandler;
import rikka.appops.monitor.MonitorService;
import rikka.appops.Prefs;
import rikka.appops.R;
import rikka.appops.arch.preference.RadioPreference;
import rikka.appops.arch.preference.RadioPreferenceGroup;

/**
 * The settings screen as the home drawer and the dialogs open it: one page per intent action.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The night mode default and the app locale are process-wide, so leaving them changed would
     * alter how later tests render and which strings they compare.
     */
    @After
    public void tearDown() {
        OsSupport.binder = null;
        AppMonitorHandler.templateEnabled = false;
        TemplateStore.templates = null;
        LocaleHolder.appLocale = Locale.getDefault();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * Waits up to 100 rounds of idling and 20 ms sleeps for the fragment; the last idle lets the
     * page finish its posted setup. The checked sleep exception is rethrown unchecked because
     * callers declare no exceptions.
     */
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
        // Each row is the intent action, the name of the string resource used as title, and the
        // fragment class's simple name; the null action opens the main page.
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
            // The title is looked up by resource name at run time, so a renamed string resource
            // fails here rather than at compile time.
            int title = activity.getResources().getIdentifier(page[1], "string", activity.getPackageName());
            assertEquals(activity.getString(title), activity.getSupportActionBar().getTitle().toString());
        }
    }

    @Test
    public void privacyPolicyOpensTheBundledEntryWithoutTheBackend() {
        // Cleared so the link cannot come from entries cached by an earlier test.
        rikka.appops.DialogHelper.cachedEntries = null;
        SettingsActivity activity = open(null).get();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) activity.getCurrentFragment();
        page.findPreference("privacy_policy").performClick();
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://help.service.example/privacy_policy", opened.getData().toString());
    }

    @Test
    public void darkThemeIsStoredWhereTheAppReadsItAndApplied() {
        SettingsActivity activity = open(null).get();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) activity.getCurrentFragment();
        Preference nightMode = page.findPreference("night_mode");

        // callChangeListener returns true only when the page's listener accepts the value; the
        // mode must then be both applied and stored.
        assertTrue(nightMode.callChangeListener(AppCompatDelegate.MODE_NIGHT_YES));

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The -1 default separates a missing key from any stored night mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, Prefs.getPreferences().getInt("night_mode", -1));
    }

    @Test
    public void languageIsStoredWhereTheAppReadsItAndTheScreenIsShownInIt() {
        ActivityController<SettingsActivity> controller = open(null);
        ListPreference language = ((PreferenceFragmentCompat) controller.get().getCurrentFragment()).findPreference("language");

        if (language.callChangeListener("zh-CN")) {
            language.setValue("zh-CN");
        }
        // Changing the language recreates the activity through the looper, which must run before
        // the new resources are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Locale.forLanguageTag("zh-CN"), Prefs.getLocale());
        // The screen was recreated in the new language.
        assertEquals(Locale.forLanguageTag("zh-CN"), controller.get().getResources().getConfiguration().getLocales().get(0));
    }

    /** The row of the page's list whose title is the given text, the list laid out first. */
    private static View row(PreferenceFragmentCompat page, String title) {
        // measure(0, 0) passes unspecified size specs, and the layout gives the list 1080 by 5000
        // px. Rows are created only in that area, so a row below 5000 px is not found and raises
        // AssertionError.
        RecyclerView list = page.getListView();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(android.R.id.title);
            if (text != null && title.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The last MonitorService start that a settings change led to, once the main thread ran. */
    private static Intent monitorStart(Application app) {
        // Idles first because settings changes post their service starts; returns null when
        // nothing was started.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent last = null;
        for (Intent started; (started = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            last = started;
        }
        return last;
    }

    @Test
    public void newAppBehaviorChoiceIsKeptShownAgainAndTheMonitorGivesANewAppTheDefaultTemplate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Gives the app the privileged permission and binder, so the monitor can change modes of
        // other apps.
        Prefs.getPreferences().edit().putString("impl", "3").commit();
        PermissionInfo permission = new PermissionInfo();
        permission.name = OsSupport.PERMISSION;
        permission.packageName = "moe.shizuku.privileged.api";
        Shadows.shadowOf(app.getPackageManager()).addPermissionInfo(permission);
        Shadows.shadowOf(app).grantPermissions(OsSupport.PERMISSION);
        OsSupport.onBinderReceived(new ServerStandIn(app, 13), 2000, 13);
        // The stored file and the cache are both cleared, so the single template saved next is
        // template 0, which template_default_index points at.
        TemplateStore.templateFile.getValue().delete();
        TemplateStore.templates = null;
        Template template = new Template("No camera");
        template.getEntries().add(new Template.GroupOpEntry(AppOpsManager.OP_CAMERA, AppOpsManager.MODE_IGNORED));
        TemplateStore.saveTemplates(Collections.singletonList(template));
        Prefs.getPreferences().edit().putInt("template_default_index", 0).commit();
        SettingsActivity activity = open("rikka.appops.settings.NEW_APP_BEHAVIOR").get();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) activity.getCurrentFragment();
        RadioPreferenceGroup group = page.findPreference("new_app_behavior");
        // Nothing chosen yet: "do nothing" is the checked one.
        row(page, activity.getString(R.string.new_app_behavior_none));
        assertTrue(group.radioPreferences.get(0).checked);

        row(page, activity.getString(R.string.new_app_behavior_template)).performClick();

        // The template choice is stored as 2; the loop further down expects exactly that radio,
        // and no other, to be checked.
        assertEquals(2, Prefs.getPreferences().getInt("new_app_behavior", 0));
        // Bound again, as when the row scrolls back into view, the group still shows the choice.
        page.getListView().getAdapter().notifyDataSetChanged();
        row(page, activity.getString(R.string.new_app_behavior_none));
        for (RadioPreference radio : group.radioPreferences) {
            assertEquals(Integer.valueOf(2).equals(radio.value), radio.checked);
        }
        Intent start = monitorStart(app);
        assertEquals("rikka.appops.monitor.MonitorService", start.getComponent().getClassName());
        // Masks keep only the bits checked. For example, an options value of 128|4 masked with
        // 128|256|512 is 128: the template option is set and its two sibling bits are clear.
        assertEquals(1, start.getIntExtra("rikka.appops.extra.FEATURES", 0) & 1);
        assertEquals(128, start.getIntExtra("rikka.appops.extra.OPTIONS", 0) & (128 | 256 | 512));

        // The monitor, started so, gives an app installed now the default template.
        Robolectric.buildService(MonitorService.class, start).create().startCommand(0, 1);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.newapp";
        info.requestedPermissions = new String[]{"android.permission.CAMERA"};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.uid = 10150;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        // The callback is called directly, as the system would on install, after the shadow
        // package manager has the package.
        PackageChangeCallback.INSTANCE.onPackageAdded(info.packageName, android.os.Process.myUserHandle());
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // Applying the template runs asynchronously, so this polls up to 250 times 20 ms (5 s)
        // until the camera op reads ignored.
        for (int i = 0; i < 250 && appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_CAMERA, 10150, info.packageName) != AppOpsManager.MODE_IGNORED; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(AppOpsManager.MODE_IGNORED, appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_CAMERA, 10150, info.packageName));

        // The template choice's button opens the templates page.
        row(page, activity.getString(R.string.new_app_behavior_template)).findViewById(android.R.id.button1).performClick();
        Intent templates = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("rikka.appops.settings.TEMPLATES", templates.getAction());
        assertEquals(SettingsActivity.class.getName(), templates.getComponent().getClassName());

        // Opened again, the page shows the stored choice.
        PreferenceFragmentCompat again = (PreferenceFragmentCompat) open("rikka.appops.settings.NEW_APP_BEHAVIOR").get().getCurrentFragment();
        RadioPreferenceGroup shown = again.findPreference("new_app_behavior");
        row(again, activity.getString(R.string.new_app_behavior_none));
        assertEquals(2, shown.checkedValue);
        assertTrue(shown.radioPreferences.get(2).checked);
        assertFalse(shown.radioPreferences.get(0).checked);
    }

    @Test
    public void usageMonitorSwitchStartsAndStopsTheMonitorServiceWhichLeavesOutTheFilteredApps() {
        Application app = RuntimeEnvironment.getApplication();
        Prefs.getPreferences().edit().putString("impl", "3").commit();
        android.content.pm.PackageInfo other = new android.content.pm.PackageInfo();
        other.packageName = "com.example.a";
        other.applicationInfo = new android.content.pm.ApplicationInfo();
        other.applicationInfo.packageName = "com.example.a";
        Shadows.shadowOf(app.getPackageManager()).installPackage(other);
        // Drains starts from earlier setup, so the first check below sees only the switch's start.
        monitorStart(app);
        ActivityController<SettingsActivity> screen = open("rikka.appops.settings.USAGE_MONITOR");
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) screen.get().getCurrentFragment();
        TwoStatePreference monitor = page.findPreference("enable_usage_monitor");

        monitor.performClick();
        assertTrue(Prefs.getPreferences().getBoolean("enable_usage_monitor", false));
        // The usage monitor switch alone yields a features value of exactly 8.
        assertEquals(8, monitorStart(app).getIntExtra("rikka.appops.extra.FEATURES", 0));

        // An app picked in the filter dialog is left out by the monitor, which is set up again.
        page.findPreference("usage_monitor_filter").performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView apps = filter.getListView();
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            // Items are matched by their string form, which for this dialog is the package name.
            if ("com.example.a".equals(apps.getAdapter().getItem(i).toString())) {
                apps.performItemClick(apps.getAdapter().getView(i, null, apps), i, i);
            }
        }
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Filter entries are stored as the user handle's hash code, a colon, then the package
        // name.
        String filtered = android.os.Process.myUserHandle().hashCode() + ":com.example.a";
        Intent restart = monitorStart(app);
        assertEquals(filtered, Prefs.getPreferences().getString("usage_monitor_filter", null));
        assertEquals(java.util.Collections.singletonList(filtered),
                ((rikka.appops.ExcludeParcelable) restart.getParcelableExtra("rikka.appops.extra.USAGE_EXCLUDE")).entries);

        // Opened again and then the screen turns: OK keeps the app that stays ticked left out.
        page.findPreference("usage_monitor_filter").performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Recreating while the dialog is open tests that the ticked app survives a configuration
        // change; the dialog read next is the one shown after recreation.
        screen.recreate();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        filter = (AlertDialog) ShadowDialog.getLatestDialog();
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        monitorStart(app);
        assertEquals(filtered, Prefs.getPreferences().getString("usage_monitor_filter", null));
        // Recreation replaced the fragment, so the old page and switch references no longer belong
        // to the shown screen.
        page = (PreferenceFragmentCompat) screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        monitor = page.findPreference("enable_usage_monitor");

        monitor.performClick();
        assertFalse(Prefs.getPreferences().getBoolean("enable_usage_monitor", true));
        // Turning off must not start the service again, only stop it.
        assertNull(monitorStart(app));
        assertEquals("rikka.appops.monitor.MonitorService", Shadows.shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void autoRecoverySwitchShowsWhatIsStoredRecoverNowStartsTheServiceAndTurningOffIsConfirmed() {
        Application app = RuntimeEnvironment.getApplication();
        Prefs.getPreferences().edit().putString("impl", "3").commit();
        // Drains earlier starts so the 16 checked below is the recovery switch's own start.
        monitorStart(app);
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) open("rikka.appops.settings.AUTO_RECOVERY").get().getCurrentFragment();
        TwoStatePreference recovery = page.findPreference("auto_recovery");
        assertFalse(Prefs.getPreferences().getBoolean("auto_recovery", false));
        assertFalse(recovery.isChecked());

        recovery.performClick();
        assertTrue(recovery.isChecked());
        assertTrue(Prefs.getPreferences().getBoolean("auto_recovery", false));
        assertEquals(16, monitorStart(app).getIntExtra("rikka.appops.extra.FEATURES", 0));

        // "Recover now" starts the recovery service.
        page.findPreference("start_recover").performClick();
        // The looper is advanced by 500 ms of time before the started service is read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(rikka.appops.monitor.AutoRecoveryService.class.getName(),
                Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Turning off shows a confirmation instead of storing at once; the check below shows the
        // stored value is still true.
        recovery.performClick();
        // Kept on until the dialog is confirmed.
        assertTrue(Prefs.getPreferences().getBoolean("auto_recovery", false));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(recovery.isChecked());
        assertFalse(Prefs.getPreferences().getBoolean("auto_recovery", true));
        // Confirming stores false and stops the monitor service rather than starting it with fewer
        // features.
        assertNull(monitorStart(app));
        assertEquals("rikka.appops.monitor.MonitorService", Shadows.shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
