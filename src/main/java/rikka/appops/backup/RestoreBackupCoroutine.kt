/*
 * Restores a chosen backup on the IO dispatcher and reports progress through resultNotifier. It
 * first merges or replaces the saved templates, depending on the options. It then maps each
 * backed-up user onto a current user and collects the packages that are not excluded. Installed
 * packages get their saved modes applied through a cached per-package service, and the result is
 * read back and persisted. Packages that are not installed have their ops stored in the app
 * database.
 */
package rikka.appops.backup

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rikka.appops.ActivityUtils
import rikka.appops.AppOpsUtils
import rikka.appops.BackupFile
import rikka.appops.InstanceCache
import rikka.appops.PackageOpsHolder
import rikka.appops.PackageOpsLiveData
import rikka.appops.Pair2
import rikka.appops.MutableState
import rikka.appops.TemplateStore
import rikka.appops.ViewUtils

suspend fun BackupRestoreService.restoreBackup(selection: BackupFile, options: MutableState) {
    try {
        withContext(Dispatchers.IO) {
            resultNotifier.apply {
                // Progress is reset to 0 of 1 and dispatched before any work, so listeners never
                // see a finished or error state left from an earlier run.
                current = 0
                total = 1
                finished = false
                error = null
            }
            resultNotifier.dispatch()

            // Restore templates
            if (options.limit != 1) {
                // A limit of 1 skips templates entirely, and a limit of 3 empties the stored list
                // so the backup replaces it. Any failure here abandons only the template step.
                try {
                    val templates = TemplateStore.getTemplates().toMutableList()
                    if (options.limit == 3) {
                        templates.clear()
                    }

                    // Templates whose index is in ids are left out; with ids {1}, a backup of
                    // three templates adds only those at index 0 and 2.
                    selection.templates.forEachIndexed { index, template ->
                        if (!options.ids.contains(index)) {
                            templates.add(template)
                        }
                    }

                    TemplateStore.saveTemplates(templates)
                } catch (e: Throwable) {
                    // ignored
                }
            }

            val selfPackageName = packageName

            val allEntries = ViewUtils.getUsers()
            val targetEntries = mutableListOf<Pair<Int, List<PackageOpsHolder>>>()

            var total = 0
            // Each lookup pair maps a backed-up user id to a target user. Pairs whose target user
            // is not present are dropped and add nothing to total.
            options.lookup.forEach { (userId, op) ->
                val entry = allEntries.firstOrNull { it.id == op }
                if (entry != null) {
                    val packages = selection.packages
                            .filter { item -> item.userId == userId }
                            .filter { item -> !options.pairs.contains(Pair(userId, item.packageName)) }
                    targetEntries.add(Pair(op, packages))

                    total += packages.size
                }
            }

            if (total > 0) {
                resultNotifier.apply {
                    current = 0
                    this.total = total
                }
                resultNotifier.dispatch()

                var index = 0
                for ((op, packages) in targetEntries) {
                    // The installed list is fetched once per target user and excludes this app, so
                    // a backed-up entry for this app's own package takes the database branch.
                    val userPackages = ViewUtils.getInstalledPackages(PackageManager.GET_PERMISSIONS, op, true)
                            .filter { pi -> pi.packageName != selfPackageName }

                    for (item in packages) {
                        val packageName = item.packageName
                        val ops = item.ops
                        val pi = userPackages.firstOrNull { pi -> pi.packageName == packageName }

                        if (pi != null) {
                            // The uid modulo 100000 is the per-user app id. For example, uid
                            // 1010123 gives 10123 and passes, while uid 1000 is skipped without a
                            // database write.
                            val packageUid = pi.applicationInfo!!.uid

                            // Only packages in the regular app UID range are restored directly
                            val isAppUid = (packageUid % 100000).let { it >= 10000 && it <= 19999 }
                            if (!isAppUid) {
                                continue
                            }

                            val service = InstanceCache.INSTANCE.getOrCreate(pi.applicationInfo!!.uid, pi.packageName)

                            val modes = ops.map { Pair2(it.op, it.mode) }

                            // A failure for one package is swallowed so the remaining packages
                            // still restore.
                            try {
                                val serviceTargetSdk = pi.applicationInfo!!.targetSdkVersion
                                val servicePackageInfo = pi.requestedPermissions ?: emptyArray()
                                val serviceIsSystem = (pi.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM) != 0
                                val permissionsMap = service.resolvePermissions(servicePackageInfo)

                                service.applyOpsChanges(
                                    modes,
                                    serviceTargetSdk,
                                    permissionsMap,
                                    true
                                )

                                // The ops are read back after applying, so observers and the saved
                                // entry hold the modes actually in effect.
                                val finalHolder = service.fetchPackageOps(
                                    serviceTargetSdk,
                                    permissionsMap
                                )

                                service.emitNext(finalHolder)
                                PackageOpsLiveData.saveEntryUnlessSkipped(finalHolder, serviceIsSystem)
                            } catch (e: Throwable) {
                                // ignored
                            }
                        } else {
                            // Package not found: store its backed-up ops in the database
                            val dbEntry = ActivityUtils.getApp().database
                            dbEntry.getHelpEntityDao()
                                    .setMode(packageName, op, ops)

                            // Their restorable ignored ops are recorded as the ignored ops that
                            // a backup and auto recovery keep.
                            dbEntry.getLastOpDao()
                                    .replaceAll(
                                            packageName,
                                            op,
                                            ArrayList(ops.filter { item ->
                                                AppOpsUtils.isRestorable(item.op)
                                                        && item.mode == AppOpsUtils.MODE_IGNORED
                                            }.map { item ->
                                                AppOpsUtils.opToName(item.op)
                                            })
                                    )
                        }

                        // Progress advances once for each package that reaches this point.
                        index++
                        resultNotifier.current = index
                        resultNotifier.total = total
                        resultNotifier.dispatch()
                    }
                }

                resultNotifier.finished = true
                resultNotifier.dispatch()
            } else {
                // With nothing to restore, the run finishes at once with progress left at 0 of 1.
                resultNotifier.finished = true
                resultNotifier.dispatch()
            }
        }
    } catch (e: CancellationException) {
        // cancelled
    } catch (e: Throwable) {
        // A failure outside the per-package and template guards, such as listing users, ends the
        // run with finished left false.
        resultNotifier.error = e
        resultNotifier.dispatch()
    } finally {
        // Runs after success, cancellation and failure alike, and removes the foreground
        // notification.
        stopForeground(true)
    }
}
