package rikka.appops;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import java.util.Locale;

public final class LocaleChangeListener implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    public final SettingsHost fragment;

    public LocaleChangeListener(SettingsHost fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        int requestCode = SettingsHost.REQUEST_CODE;
        // Non-string values change nothing, yet true still lets the preference store them.
        if (newValue instanceof String) {
            // "SYSTEM" maps to the system locale; any other string is a language tag such as
            // "zh-CN".
            Locale locale = ViewUtils.isEqual("SYSTEM", newValue) ? LocaleHolder.systemLocale : Locale.forLanguageTag((String) newValue);
            LocaleHolder.appLocale = locale;

            LocaleManager localeManager = LocaleManager.instance;
            Locale appLocale = LocaleHolder.appLocale;
            // The manager is replaced with one built from the locale stored just above.
            LocaleManager.instance = new LocaleManager(appLocale);
            Activity activity = fragment.getActivity();
            // Only recreated while attached, so the visible screen picks up the new locale.
            if (activity != null) {
                activity.recreate();
            }

        }
        return true;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        int requestCode = SettingsHost.REQUEST_CODE;
        Fragment fragment = this.fragment;
        DialogHelper.show(fragment.j(), "privacy_policy").show(fragment.h());
        return true;
    }


}
