package rikka.appops;

import android.os.Bundle;

/**
 * The new app behaviour page: what a tap on the new-app notification does
 * ("notify_new_app_switch", read by the monitor's AppMonitorHandler).
 */
public final class Constants extends BasePreferenceFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        addPreferencesFromResource(R.xml.settings_new_app_behavior);
    }
}
