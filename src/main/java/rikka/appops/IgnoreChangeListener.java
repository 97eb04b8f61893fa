package rikka.appops;

import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

/**
 * The switch for apps whose ops can't be set (not installed for the user, no privileged service):
 * on, auto recovery tries them too; off, it leaves them ("auto_recovery_ignore_unavailable").
 */
public final class IgnoreChangeListener implements Preference.OnPreferenceChangeListener {

    public final AutoRecoverySettingsFragment fragment;
    public final TwoStatePreference recoverPreference;
    public final TwoStatePreference ignorePreference;

    public IgnoreChangeListener(AutoRecoverySettingsFragment fragment, TwoStatePreference recoverPreference,
                                TwoStatePreference ignorePreference) {
        this.fragment = fragment;
        this.recoverPreference = recoverPreference;
        this.ignorePreference = ignorePreference;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Prefs.getPreferences().edit()
                .putBoolean("auto_recovery_ignore_unavailable", !(Boolean) newValue)
                .apply();
        new TaskRunnable(fragment, recoverPreference, ignorePreference, 1).run();
        return false;
    }
}
