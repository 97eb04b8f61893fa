package rikka.appops;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

/**
 * Opens a help entry (payload) from the help list (target) when its preference is tapped.
 */
public final class HelpLinkListener implements Preference.OnPreferenceClickListener {

    public final Object target;
    public final Object payload;

    public HelpLinkListener(Object target, Object payload) {
        this.target = target;
        this.payload = payload;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        ((HelpEntry) payload).launchCustomTab(((Fragment) target).requireContext());
        return true;
    }
}
