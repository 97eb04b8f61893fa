package rikka.appops;

import androidx.preference.TwoStatePreference;

import com.microsoft.appcenter.utils.async.AppCenterConsumer;

/**
 * Gets App Center's enabled state (crash reports) once it is known: the switch shows it, then
 * sends its changes to App Center (PreferenceCallback).
 */
public final class PreferenceChangeListener implements AppCenterConsumer<Boolean> {
    public final TwoStatePreference preference;
    public PreferenceChangeListener(TwoStatePreference preference) {
        this.preference = preference;
    }
    @Override
    public final void accept(Boolean obj) {
        Boolean enabled = obj;
        preference.setChecked(enabled);
        preference.setOnPreferenceChangeListener(new PreferenceCallback(3));
    }
}
