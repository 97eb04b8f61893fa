package rikka.appops;

import rikka.appops.arch.preference.IntegerSimpleMenuPreference;

/**
 * Sets the integer menu preference to the value of the entry picked in its popup, when its change
 * listener accepts it.
 */
public final class PopupItemListener implements SimpleMenuPopup.OnItemSelectedListener {

    public final IntegerSimpleMenuPreference preference;

    public PopupItemListener(IntegerSimpleMenuPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onItemSelected(int position) {
        int value = preference.entryValues[position];
        if (preference.callChangeListener(value)) {
            preference.setValue(value);
        }
    }
}
