/*
 * Asks the backend to delete this app's AppCenter data using the given token. On an HTTP 200 it
 * shows the server's message, disables both preferences, unchecks the switch and turns AppCenter
 * off, then saves a permanent-disable flag. On any other response or a thrown exception it shows
 * "Network error" and re-enables the preference.
 */
package rikka.appops

import android.widget.Toast
import androidx.core.content.edit
import androidx.preference.Preference
import androidx.preference.TwoStatePreference
import com.microsoft.appcenter.AppCenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteAppCenterDataCoroutine(
    token: String,
    preference: Preference,
    switchPreference: TwoStatePreference
) {
    try {
        // The request runs on whatever dispatcher the caller uses; only the UI updates below
        // switch to Main.
        val response = ActivityUtils.getApp().apiService.deleteAppCenterData(token)
        if (response.isSuccessful && response.code() == 200) {
            withContext(Dispatchers.Main) {
                // A missing body or message gives an empty toast.
                Toast.makeText(ActivityUtils.getApp(), response.body()?.message ?: "", Toast.LENGTH_SHORT).show()
                preference.isEnabled = false
                switchPreference.isEnabled = false
                switchPreference.isChecked = false
                AppCenter.setEnabled(false)
            }
            Prefs.getPreferences().edit {
                putBoolean("appcenter_permanent_disabled", true)
            }
        } else {
            withContext(Dispatchers.Main) {
                Toast.makeText(ActivityUtils.getApp(), "Network error", Toast.LENGTH_SHORT).show()
                preference.isEnabled = true
            }
        }
    } catch (e: Exception) {
        ErrorReporter.report(e)
        withContext(Dispatchers.Main) {
            Toast.makeText(ActivityUtils.getApp(), "Network error", Toast.LENGTH_SHORT).show()
            preference.isEnabled = true
        }
    }
}
