/*
 * Listener for a settings fragment. A string preference change stores the chosen locale in
 * LocaleHolder, replaces the shared LocaleManager with one built from that locale, and recreates
 * the host activity so the screens are rebuilt with it. A click opens the privacy_policy entry in
 * a custom tab.
 */
package rikka.appops;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import java.util.Locale;
import java.util.Objects;

public final class LocaleChangeListener implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    public final ConstantsHolder fragment;

    public LocaleChangeListener(ConstantsHolder fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        int requestCode = ConstantsHolder.value;
        // A value that is not a string changes nothing, yet it is still accepted, since true is
        // returned.
        if (newValue instanceof String) {
            // The literal "SYSTEM" selects LocaleHolder.systemLocale; any other string is parsed
            // as a BCP 47 tag, so "zh-CN" gives Chinese (China).
            Locale locale = Objects.equals("SYSTEM", newValue) ? LocaleHolder.systemLocale : Locale.forLanguageTag((String) newValue);
            LocaleHolder.appLocale = locale;

            LocaleManager localeManager = LocaleManager.instance;
            Locale appLocale = LocaleHolder.appLocale;
            LocaleManager.instance = new LocaleManager(appLocale);
            Activity activity = fragment.getActivity();
            // getActivity returns null once the fragment is detached, and then recreate is
            // skipped.
            if (activity != null) {
                activity.recreate();
            }

        }
        return true;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        int requestCode = ConstantsHolder.value;
        Fragment fragment = this.fragment;
        // requireContext and requireActivity throw if the fragment is not attached.
        DialogHelper.findEntry(fragment.requireContext(), "privacy_policy").launchCustomTab(fragment.requireActivity());
        return true;
    }


}
