package rikka.appops

import android.content.Context
import android.content.pm.PackageManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

class OpsGroupsInvalidateCoroutine(
    val viewModel: SharedOpsViewModel,
    private val context: Context
) {
    suspend fun run() {
        try {
            withContext(Dispatchers.IO) {
                val itemMetas = ArrayList<AppEntry>()
                // The ops each app has, as read here: the cache posts them to its observers later.
                val opsOf = HashMap<AppEntry, PackageOps?>()
                val loadingEmitter = viewModel.opsLiveData
                loadingEmitter.emitSuccess(Pair2(
                    R.string.progress_fetching_user_list,
                    arrayOfNulls(0)
                ))
                ViewUtils.getUsers()
                val userId = Prefs.getEditingUserId()
                loadingEmitter.emitSuccess(Pair2(
                    R.string.progress_fetching_app_list,
                    arrayOfNulls(0)
                ))
                val packages = ViewUtils.getInstalledPackages(
                    PackageManager.GET_PERMISSIONS,
                    userId,
                    !Prefs.showSystemApp()
                )
                val size = packages.size
                var index = 0
                packages.forEach {
                    // This app's own package is skipped and not counted, so index can finish one
                    // below size.
                    if (it.packageName == context.packageName) return@forEach
                    index = index + 1
                    loadingEmitter.emitSuccess(Pair2(
                        R.string.progress_working,
                        arrayOf(index, size)
                    ))
                    val item = AppEntry(
                        userId,
                        UserHandles.toUserHandle(userId),
                        it,
                        it.applicationInfo!!.loadLabel(context.packageManager).toString()
                    )
                    // Entries are looked up by uid and package name, and each one is refreshed
                    // synchronously on this IO thread, so the loop takes as long as all refreshes
                    // together.
                    val entry = InstanceCache.INSTANCE.getOrCreate(
                        item.uid,
                        item.packageName
                    )
                    opsOf[item] = entry.refreshBlocking(item.targetSdkVersion, item.permissions)
                    itemMetas.add(item)
                }
                val metas = viewModel.items
                // items is replaced only after every package has been processed, so a failure
                // inside the loop leaves the earlier items untouched.
                metas.clear()
                metas.addAll(itemMetas)
                val data = ArrayList<GroupInfo>()
                AppOpsPermissions().groups.forEach {
                    // Each group gets its own list, the apps that have one of its ops, so later
                    // changes to viewModel.items do not alter published group data.
                    val rule = it
                    data.add(GroupInfo(rule, ArrayList(metas.filter { app -> rule.opIds.any { op -> opsOf[app]?.getOp(op) != null } })))
                }
                // Progress ends (status 1, as the page's progress observer reads it) before the
                // groups are published.
                loadingEmitter.emitNext(null)
                viewModel.groupLiveData.emitNext(data)
            }
        }catch (e:CancellationException) {
            // cancellation is not reported
        }catch (e: Throwable) {
            // On failure loadingEmitter is not cleared and keeps its last progress value.
            ValueEmitter.emitError(viewModel.groupLiveData,e)
        }

    }
}
