package rikka.appops;

import androidx.preference.TwoStatePreference;

public final class PreferenceChangeListener implements ChangeListener {
    public final TwoStatePreference preference;
    public PreferenceChangeListener(TwoStatePreference preference) {
        this.preference = preference;
    }
    @Override
    public final void onPreferenceChange(Object obj) {
        // The cast assumes the new value is a Boolean; any other type throws ClassCastException.
        Boolean enabled = (Boolean) obj;
        preference.被乌龟杀掉了(enabled);
        preference.乌龟 = new PreferenceCallback(3);
    }
}
