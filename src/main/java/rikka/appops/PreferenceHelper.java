package rikka.appops;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Times of the last refresh of data loaded from the backend ("help_entities",
 * "latest_version_info"), kept in device-protected storage so every caller reads what the others
 * wrote.
 */
public final class PreferenceHelper {

    private static SharedPreferences preferences(Context context) {
        return context.createDeviceProtectedStorageContext()
                .getSharedPreferences("update_time", Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key) {
        return preferences(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        preferences(context).edit().putLong(key, value).apply();
    }

    public static long getLastUpdateTime(Context context, String key) {
        return getLong(context, key);
    }
}
