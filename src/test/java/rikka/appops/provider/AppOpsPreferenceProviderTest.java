package rikka.appops.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rikka.appops.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class AppOpsPreferenceProviderTest {

    @Test
    public void monitorProcessReadsAndWritesTheSettingsThroughTheProvider() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences settings = app.createDeviceProtectedStorageContext()
                .getSharedPreferences("settings", Context.MODE_PRIVATE);
        settings.edit().putBoolean("enable_usage_monitor", true).putString("usage_monitor_filter", "0:com.example.a").commit();

        PreferenceStore store = new PreferenceStore(app, app.getPackageName() + ".preference");
        assertTrue(store.getBoolean("enable_usage_monitor", false));
        assertEquals("0:com.example.a", store.getString("usage_monitor_filter", null));

        store.edit().putInt("night_mode", 2).remove("usage_monitor_filter").commit();
        assertEquals(2, settings.getInt("night_mode", -1));
        assertTrue(!settings.contains("usage_monitor_filter"));
    }
}
