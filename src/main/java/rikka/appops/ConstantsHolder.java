package rikka.appops;

import android.os.Bundle;

/**
 * The main settings page: dark theme, language, privacy policy.
 */
public final class ConstantsHolder extends BasePreferenceFragment {

    public static final int value = 0;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        addPreferencesFromResource(R.xml.settings);

        findPreference("night_mode").setOnPreferenceChangeListener(new PrefActionHandler(0, this));
        LocaleChangeListener localeListener = new LocaleChangeListener(this);
        findPreference("language").setOnPreferenceChangeListener(localeListener);
        findPreference("privacy_policy").setOnPreferenceClickListener(localeListener);
    }
}
