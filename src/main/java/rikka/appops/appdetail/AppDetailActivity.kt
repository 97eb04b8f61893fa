/*
 * Shows the details of one app, identified by a package and a user from the launch intent, inside
 * a hosted AppDetailFragment. A successful app-info load (status 1) may cancel a notification tied
 * to that app. A load error (status 2) either closes the screen with a toast or goes to showError.
 * When the UI state reaches status 1, the views are reset and the load job starts. Each resume
 * after a successful load checks on an IO thread whether the package still exists.
 */
package rikka.appops.appdetail

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.UserHandle
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import java.util.Objects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rikka.appops.AppDetailFragment
import rikka.appops.AppEntry
import rikka.appops.AppOpsActivity
import rikka.appops.AppDetailViewModel
import rikka.appops.R
import rikka.appops.ViewModelLazy
import rikka.appops.ViewUtils

class AppDetailActivity : AppOpsActivity() {

    object IntentFactory {
        @JvmStatic
        fun createIntent(context: Context, packageName: String, userHandle: UserHandle): Intent {
            // Together the NEW_DOCUMENT and MULTIPLE_TASK flags start a separate task on every
            // launch, so several detail screens can be open at once; intents from here always ask
            // to clear the notification.
            return Intent(context, AppDetailActivity::class.java)
                .putExtra("rikka.appops.intent.extra.USER_HANDLE", userHandle)
                .putExtra("rikka.appops.intent.extra.PACKAGE_NAME", packageName)
                .putExtra("rikka.appops.intent.extra.CLEAR_NOTIFICATION", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    private val viewModel: AppDetailViewModel by ViewModelLazy(
        { this },
        { AppDetailViewModel() },
        AppDetailViewModel::class.java
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        viewModel.appInfo.observe(this) { resource ->
            if (resource.status == 1) {
                if (intent.getBooleanExtra("rikka.appops.intent.extra.CLEAR_NOTIFICATION", false)) {
                    val appEntry = resource.data as AppEntry
                    // The cancel id is Objects.hash of package name and user handle, so only a
                    // notification posted under that same hash is removed.
                    getSystemService(NotificationManager::class.java)!!.cancel(Objects.hash(appEntry.packageName, appEntry.userHandle))
                }
            } else if (resource.status == 2) {
                val e = resource.error
                if (e is IllegalStateException) {
                    val message = e.message
                    // Only an IllegalStateException whose message has this text closes the screen;
                    // every other error stays open and goes to showError.
                    if (message != null && message.contains("unable to get package info for")) {
                        Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        showError(e)
                    }
                } else {
                    showError(e)
                }
            }
        }

        getViewModel().uiState.observe(this) { resource ->
            if (resource.status == 1) {
                hideLoading()
                hideViews()

                // Loading starts only after the UI state reports status 1, with loading and views
                // hidden first.
                viewModel.launchLoadJob(this)
            }
        }

        // After recreation the fragment manager restores the fragment, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, AppDetailFragment())
                .commit()
        }
    }

    override fun onResume() {
        super.onResume()
        val resource = viewModel.appInfo.value
        // Without a successful load there is no entry to check, so nothing runs.
        if (resource != null && resource.status == 1) {
            val entry = resource.data as AppEntry
            lifecycleScope.launch {
                try {
                    val uninstalled = withContext(Dispatchers.IO) {
                        // A null package info for this user counts as uninstalled.
                        ViewUtils.getPackageInfo(0, entry.userId, entry.packageName) == null
                    }

                    if (uninstalled) {
                        finish()
                    }
                } catch (th: Throwable) {
                    // Keep the screen open when the check fails
                }
            }
        }
    }

    companion object {
        @JvmField
        val EMPTY_STATE_VALUE = 0
    }
}
