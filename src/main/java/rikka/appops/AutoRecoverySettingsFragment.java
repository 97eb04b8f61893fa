/*
 * Builds the auto-recovery settings screen from R.xml.settings_auto_recovery and wires its two
 * switches and the "start_recover" entry. The recovery switch's changes go through a
 * ConfirmChangeListener that wraps a RecoverySwitchAction. The ignore switch uses an
 * IgnoreChangeListener. Both handlers get both switches, so either can re-sync the pair.
 * updateSwitches derives both checked states from Prefs, and it runs last in onCreatePreferences,
 * after every listener is attached. On API 29 and above the ignore switch is hidden.
 */
package rikka.appops;

import android.os.Build;
import android.os.Bundle;

import androidx.preference.TwoStatePreference;

public final class AutoRecoverySettingsFragment extends BasePreferenceFragment {

    public static final int DEFAULT_VALUE;

    /**
     * The first switch shows whether auto recovery is on ("auto_recovery"); on API 29 and above
     * whatever "auto_recovery_ignore" holds. The second always gets the inverse of
     * Prefs.isIgnoreUnavailable().
     */
    public static void updateSwitches(TwoStatePreference recoverPreference, TwoStatePreference ignorePreference) {
        // Worked case: with auto recovery not disabled and "auto_recovery_ignore" stored as true,
        // API 28 gives false (switch off) and API 29 gives true (switch on).
        recoverPreference.setChecked(!Prefs.isAutoRecoveryDisabled()
                && (!Prefs.getPreferences().getBoolean("auto_recovery_ignore", false) || Build.VERSION.SDK_INT >= 29));
        ignorePreference.setChecked(!Prefs.isIgnoreUnavailable());
    }

    @Override
    public final void onCreatePreferences(Bundle bundle, String s) {
        super.onCreatePreferences(bundle, s);
        addPreferencesFromResource(R.xml.settings_auto_recovery);
        // These keys must match the XML resource; a missing key gives null here and a
        // NullPointerException when the listener is set.
        TwoStatePreference recoverPreference = (TwoStatePreference) findPreference("auto_recovery");
        TwoStatePreference ignorePreference = (TwoStatePreference) findPreference("auto_recovery_ignore");
        // A single action object holds both switches, so a confirmed change can update the pair
        // together.
        RecoverySwitchAction defaultListener = new RecoverySwitchAction(this, recoverPreference, ignorePreference);
        recoverPreference.setOnPreferenceChangeListener(new ConfirmChangeListener(this, defaultListener));
        findPreference("start_recover").setOnPreferenceClickListener(new BinderPreferenceHandler(0));
        // Hidden here because updateSwitches also disregards the stored ignore value on these
        // versions.
        if (Build.VERSION.SDK_INT >= 29) {
            ignorePreference.setVisible(false);
        }
        ignorePreference.setOnPreferenceChangeListener(new IgnoreChangeListener(this, recoverPreference, ignorePreference));
        // Runs after the listeners are attached; setChecked on a TwoStatePreference does not call
        // the change listeners, so this only syncs the display.
        updateSwitches(recoverPreference, ignorePreference);
    }

    @Override
    public final void onResume() {
        super.onResume();
        setTitle(R.string.auto_recovery);
    }

    static {
        DEFAULT_VALUE = 0;
    }
}
