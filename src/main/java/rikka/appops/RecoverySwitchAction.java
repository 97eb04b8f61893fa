package rikka.appops;

import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

/**
 * The auto recovery switch: on keeps the modes set (they are set again when changed), off lets
 * "ignore" go ("auto_recovery_ignore"). The switches then show what is stored.
 */
public final class RecoverySwitchAction implements Preference.OnPreferenceChangeListener {

    public final AutoRecoverySettingsFragment fragment;
    public final TwoStatePreference recoverPreference;
    public final TwoStatePreference ignorePreference;

    public RecoverySwitchAction(AutoRecoverySettingsFragment fragment, TwoStatePreference recoverPreference,
                                TwoStatePreference ignorePreference) {
        this.fragment = fragment;
        this.recoverPreference = recoverPreference;
        this.ignorePreference = ignorePreference;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean enabled = (Boolean) newValue;
        Prefs.getPreferences().edit()
                .putBoolean("auto_recovery", enabled)
                .putBoolean("auto_recovery_ignore", !enabled)
                .apply();
        new TaskRunnable(fragment, recoverPreference, ignorePreference, 1).run();
        return false;
    }
}
