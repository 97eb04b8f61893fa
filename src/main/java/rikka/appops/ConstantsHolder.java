package rikka.appops;

import android.os.Bundle;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.Dispatchers;

/**
 * The main settings page: dark theme, language, crash reports (and the deletion of what they
 * sent), the ops always shown, privacy policy.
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

        // The switch shows App Center's own state once it is known, then hands it each change.
        TwoStatePreference crashReport = findPreference("enable_crash_report");
        Crashes.isEnabled().thenAccept(new PreferenceChangeListener(crashReport));
        Preference deleteData = findPreference("delete_appcenter_data");
        deleteData.setOnPreferenceClickListener(preference -> {
            preference.setEnabled(false);
            ViewUtils.launch(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getIO(),
                    (scope, continuation) -> DeleteAppCenterDataCoroutineKt.deleteAppCenterDataCoroutine(
                            String.valueOf(AppCenter.getInstallId().get()), preference, crashReport,
                            (Continuation) continuation), 0);
            return true;
        });
        // Once the data is deleted, crash reports stay off.
        if (Prefs.getPreferences().getBoolean("appcenter_permanent_disabled", false)) {
            crashReport.setEnabled(false);
            deleteData.setEnabled(false);
        }
    }
}
