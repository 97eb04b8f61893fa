/*
 * Checks what starting the application does in each kind of process. In the UI process the running
 * app is registered as the application, a version code is stored, notification channels and three
 * schedules exist, the premium flag reads false and the op service is ready. A second instance
 * started in the monitor process reads its settings through a PreferenceStore and leaves the
 * schedules and binder unset. The last test checks the order of locales that applyLocale produces.
 */
package rikka.appops.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.os.LocaleList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

import rikka.appops.AppGlobals;
import rikka.appops.Contexts;
import rikka.appops.OsSupport;
import rikka.appops.PreferenceStore;
import rikka.appops.Prefs;
import rikka.appops.app.AppOpsApplication;

@RunWith(RobolectricTestRunner.class)
public class AppOpsApplicationTest {

    @Test
    public void uiProcessStartsWithSettingsChannelsUnpaidBillingAndTheService() {
        // Robolectric has already created and started this instance, so its onCreate results are
        // in place when the assertions run.
        AppOpsApplication app = (AppOpsApplication) RuntimeEnvironment.getApplication();
        assertSame(app, Contexts.application());
        assertEquals(1708, Prefs.getPreferences().getInt("last_version_code", 0));
        assertFalse(app.getSystemService(NotificationManager.class).getNotificationChannels().isEmpty());
        assertEquals(3, AppGlobals.schedules.length);
        assertEquals(Boolean.FALSE, AppGlobals.isPremiumLive.getValue());
        assertTrue(OsSupport.isServiceReady());
        assertEquals(2000, Prefs.getUid());
    }

    @Test
    public void monitorProcessReadsTheSettingsThroughTheProviderAndLeavesTheUiWorkOut() {
        Context base = RuntimeEnvironment.getApplication().getBaseContext();
        // Committed synchronously, so the value is on disk before the second instance reads its
        // settings.
        Contexts.storage(base).getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("impl", "4").commit();
        // This and the binder are nulled, so any value found afterwards could only come from the
        // monitor instance's onCreate; the test expects both to stay null.
        AppGlobals.schedules = null;
        OsSupport.binder = null;
        // The process name decides which start path the new instance's onCreate takes.
        ShadowApplication.setProcessName("rikka.appops:monitor");

        AppOpsApplication monitor = new AppOpsApplication();
        // attach is not public, so it is called reflectively on Application to give the new
        // instance its base context before onCreate, in the order the framework uses.
        ReflectionHelpers.callInstanceMethod(android.app.Application.class, monitor, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, base));
        monitor.onCreate();

        assertTrue(Prefs.store instanceof PreferenceStore);
        assertTrue(Prefs.getPreferences().getBoolean("was_dpm", false));
        // -1 here, where the UI-process test reads 2000 once the service is ready.
        assertEquals(-1, Prefs.getUid());
        assertNull(AppGlobals.schedules);
        assertNull(OsSupport.binder);
    }

    @Test
    public void theChosenLanguageComesFirstThenTheSystemLocalesOnce() {
        Prefs.getPreferences().edit().putString("language", "fr").commit();
        LocaleList.setDefault(new LocaleList(Locale.ENGLISH, Locale.FRENCH));

        // The stored "fr" comes first; English, passed in and also first among the system locales,
        // appears once after it.
        AppOpsApplication.Companion.applyLocale(Locale.ENGLISH);

        assertEquals(new LocaleList(Locale.FRENCH, Locale.ENGLISH), LocaleList.getDefault());
    }
}
