/*
 * Shows one settings page inside this activity, picked by the launching intent's action. On a
 * fresh creation, onCreate first runs ViewUtils.resolveAppContext on the IO dispatcher and
 * abandons setup if it throws; only then does it hand off to showFragment. showFragment sets the
 * action bar title, records the page in currentFragment and swaps it into fragment_container.
 * onResume toggles the unlock overlay for two of the actions, and applyTheme layers the preference
 * style over the base theme.
 */
package rikka.appops.settings

import android.content.res.Resources
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStarted
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rikka.appops.BaseActivity2
import rikka.appops.R
import rikka.appops.AutoRecoverySettingsFragment
import rikka.appops.ClipboardMonitorSettingsFragment
import rikka.appops.Constants
import rikka.appops.ConstantsHolder
import rikka.appops.IntentActions
import rikka.appops.UnlockOverlayHelper
import rikka.appops.UsageMonitorPreferenceFragment
import rikka.appops.ViewUtils

class SettingsActivity : BaseActivity2() {

    /**
     * Set only by showFragment, so it stays null until the first page is shown and is not refilled
     * after recreation.
     */
    var currentFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // On recreation the fragment manager restores the earlier fragment itself, so the lookup
        // and replace are skipped.
        if (savedInstanceState == null) {
            lifecycleScope.launch {
                try {
                    withContext(Dispatchers.IO) {
                        ViewUtils.resolveAppContext(applicationContext)
                    }
                } catch (e: Throwable) {
                    // Any failure here, including cancellation of the scope, leaves the container
                    // empty with no page shown.
                    return@launch
                }

                try {
                    // lifecycleScope resumes on the main thread, so the fragment transaction
                    // happens there once the activity is started; any failure is ignored.
                    lifecycle.whenStarted {
                        showFragment(this@SettingsActivity)
                    }
                } catch (ignored: Throwable) {
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // A null intent or action falls through to the empty else branch.
        when (intent?.action ?: "") {
            "rikka.appops.settings.NEW_APP_BEHAVIOR",
            "rikka.appops.settings.TEMPLATES" -> {
                // This runs on every resume, not just the first, and only for these two actions.
                UnlockOverlayHelper.toggleUnlockOverlay(findViewById(R.id.root))
            }
            else -> {}
        }
    }

    override fun applyTheme(theme: Resources.Theme?, isTransparent: Boolean) {
        super.applyTheme(theme, isTransparent)

        // Passing true lets the overlay's attributes replace values already set by the base theme.
        theme!!.applyStyle(R.style.ThemeOverlay_Rikka_Material3_Preference, true)
    }

    companion object {

        // Picks the settings page and title from the launching intent's action.
        fun showFragment(activity: SettingsActivity) {
            val action = activity.intent?.action ?: ""

            // A missing or unknown action selects ConstantsHolder and leaves the title unchanged.
            val frag = when (action) {
                "rikka.appops.settings.NEW_APP_BEHAVIOR" -> {
                    activity.supportActionBar!!.setTitle(R.string.new_app_behavior)
                    Constants()
                }
                "rikka.appops.settings.TEMPLATES" -> {
                    activity.supportActionBar!!.setTitle(R.string.template)
                    IntentActions()
                }
                "rikka.appops.settings.AUTO_RECOVERY" -> {
                    activity.supportActionBar!!.setTitle(R.string.auto_recovery)
                    AutoRecoverySettingsFragment()
                }
                "rikka.appops.settings.USAGE_MONITOR" -> {
                    activity.supportActionBar!!.setTitle(R.string.usage_monitor)
                    UsageMonitorPreferenceFragment()
                }
                "rikka.appops.settings.CLIPBOARD_MONITOR" -> {
                    activity.supportActionBar!!.setTitle(R.string.clipboard_monitor)
                    ClipboardMonitorSettingsFragment()
                }
                else -> {
                    ConstantsHolder()
                }
            }
            // This is assigned before the commit, so it names the page even while the transaction
            // is still pending.
            activity.currentFragment = frag

            // commit() schedules the replace rather than running it at once. It is reached only
            // through whenStarted, so the activity is at least started at this point.
            activity.supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container, frag)
                .commit()
        }
    }
}
