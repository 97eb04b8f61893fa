/*
 * Supplies the app's "settings" SharedPreferences, opened on the context
 * ViewUtils.resolveAppContext returns and wrapped by PreferencesContextWrapper, so a file that
 * cannot be opened falls back to in-memory storage.
 */
package rikka.appops.provider;

import android.content.Context;
import android.content.SharedPreferences;

import rikka.appops.ViewUtils;
import rikka.appops.BasePreferenceProvider;

public final class AppOpsPreferenceProvider extends BasePreferenceProvider {

    @Override
    public final SharedPreferences getSharedPreferences(Context context) {
        Context deviceProtectedContext = ViewUtils.resolveAppContext(context);
        return new PreferencesContextWrapper(deviceProtectedContext).getSharedPreferences(
                "settings", Context.MODE_PRIVATE);
    }

}
