/*
 * Loads the AppOps operations and, for each operation, the packages that use it, turning each
 * package into an OpItemState. The work runs on the IO dispatcher and writes into the view model's
 * ops and items before publishing the view model. An item is enabled only when a package with the
 * same name and user appears in installedPackages. Cancellation is swallowed, and any other
 * failure is printed and emitted through loadState.
 */
package rikka.appops

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

internal class PackageSelectorCoroutine(private val vm: PackagesSelectorDialogFragment.PackageSelectorViewModel, private val ctx: Context, private val installedPackages: Collection<UsageObserver>?) {

    suspend fun run() {
        try {
            withContext(Dispatchers.IO) {
                val pm = ctx.packageManager
                val appOpsService = ViewUtils.appOpsService
                if (appOpsService != null) {
                    // Retrieve all operations supported by AppOps
                    val ops = appOpsService.allOps
                    vm.ops.setLatest(ops)
                    // Items are cleared before appending, so a repeated run replaces the earlier
                    // list instead of adding to it.
                    vm.items.clear()
                    // For every operation, fetch the packages using it and load their info
                    for (op in ops) {
                        val packages = appOpsService.getPackagesForOps(0, op.op, false)
                        // The size is only a capacity hint; 10 is used when the result is not a
                        // Collection.
                        val list = ArrayList<OpItemState>(if (packages is Collection<*>) packages.size else 10)
                        for (pkg in packages) {
                            // The user is uid / 100000, so uid 1010123 matches entries with userId
                            // 10; a null installedPackages makes let return null, so every item is
                            // disabled.
                            val installed = installedPackages?.let { installedPackages.find { p -> p.packageName == pkg.packageName && p.userId == pkg.applicationInfo.uid / 100000} } != null
                            list.add(
                                OpItemState(
                                    pkg.applicationInfo,
                                    pkg.applicationInfo.loadLabel(pm), enabled = installed
                                )
                            )
                        }
                        vm.items += list
                    }
                }

                // Publish also runs when the AppOps service is null, and then the view model keeps
                // whatever ops and items it already held.
                PackagesSelectorDialogFragment.PackageSelectorViewModel.publish(vm)
            }
        } catch (ce: CancellationException) {
            // cancelled, nothing to report
        } catch (t: Throwable) {
            t.printStackTrace()

            vm.loadState.emitError(t)
        }
    }

}
