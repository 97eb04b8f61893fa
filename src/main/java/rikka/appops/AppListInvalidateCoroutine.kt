/*
 * Rebuilds the app list on the IO dispatcher for the user being edited, and reports progress
 * through viewModel.apps as a string resource with its format arguments. Each installed package
 * except this app's own becomes an AppEntry with its loaded label. The collected list then
 * replaces viewModel.allApps, and the view options are recomputed. Cancellation is swallowed, and
 * any other failure is sent as an error to viewModel.sortedApps.
 */
package rikka.appops

import android.content.Context
import android.content.pm.PackageManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

class AppListInvalidateCoroutine(
    private val viewModel: AppListViewModel,
    private val context: Context
) {
    suspend fun run() {
        try {
            withContext(Dispatchers.IO) {
                val apps = ArrayList<AppEntry>()
                val appsLiveData = viewModel.apps
                appsLiveData.emitSuccess(Pair2(
                    R.string.progress_fetching_user_list,
                    arrayOfNulls(0)
                ))
                ViewUtils.getUsers()
                val userId = Prefs.getEditingUserId()
                appsLiveData.emitSuccess(Pair2(
                    R.string.progress_fetching_app_list,
                    arrayOfNulls(0)
                ))
                val list = ViewUtils.getInstalledPackages(
                    PackageManager.GET_PERMISSIONS,
                    userId,
                    !Prefs.showSystemApp()
                )
                val size = list.size
                var index = 0
                list.forEach {
                    // The own package is skipped, but size still counts it: with 50 packages
                    // including this app, progress ends at 49 of 50.
                    if (it.packageName == context.packageName) return@forEach
                    index = index + 1
                    appsLiveData.emitSuccess(Pair2(
                        R.string.progress_working,
                        arrayOf(index, size)
                    ))
                    apps.add(
                        AppEntry(
                            userId,
                            UserHandles.toUserHandle(userId),
                            it,
                            it.applicationInfo!!.loadLabel(context.packageManager).toString()
                        )
                    )
                }
                // Progress ends (status 1, no message) only after every label has loaded, so the
                // progress state stays visible for the whole loop.
                appsLiveData.emitNext(null)
                val vmApps = viewModel.allApps
                // allApps is replaced only after the loop finishes, so a failure while loading
                // labels leaves the previous list in place.
                vmApps.clear()
                vmApps.addAll(apps)
                viewModel.invalidateViewOptions()
            }
        } catch (e: CancellationException) {
            // cancellation is not reported
        } catch (e: Throwable) {
            // Errors go to sortedApps, not to the apps emitter that carried the progress.
            ValueEmitter.emitError(viewModel.sortedApps, e)
        }
    }
}
