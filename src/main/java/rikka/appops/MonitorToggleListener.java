package rikka.appops;

import androidx.preference.Preference;

/**
 * A monitor's on/off switch: stored, then the monitor is set up again with the page's options
 * (the listener the page's other switches share).
 */
public final class MonitorToggleListener implements Preference.OnPreferenceChangeListener {

    public final BasePreferenceFragment fragment;
    public final Preference.OnPreferenceChangeListener settingListener;

    public MonitorToggleListener(BasePreferenceFragment fragment, Preference.OnPreferenceChangeListener settingListener) {
        this.fragment = fragment;
        this.settingListener = settingListener;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return settingListener.onPreferenceChange(preference, newValue);
    }
}
