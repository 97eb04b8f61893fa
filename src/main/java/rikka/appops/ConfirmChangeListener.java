/*
 * Wraps another change listener so that only a switch going off waits for a dialog's OK, while a
 * true value passes straight through to the next listener at once.
 */
package rikka.appops;

import androidx.preference.Preference;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Asks before a switch is turned off; turning it on, or confirming, goes to the next listener.
 */
public final class ConfirmChangeListener implements Preference.OnPreferenceChangeListener {

    public final BasePreferenceFragment fragment;
    public final Preference.OnPreferenceChangeListener next;

    public ConfirmChangeListener(BasePreferenceFragment fragment, Preference.OnPreferenceChangeListener next) {
        this.fragment = fragment;
        this.next = next;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (Boolean.TRUE.equals(newValue)) {
            return next.onPreferenceChange(preference, newValue);
        }
        new MaterialAlertDialogBuilder(fragment.requireContext())
                .setMessage(R.string.auto_recovery_disable_confirm)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> next.onPreferenceChange(preference, newValue))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        // Returning false leaves the preference at its old value; when OK later calls next, its
        // return value is discarded, so any change must come from next itself.
        return false;
    }
}
