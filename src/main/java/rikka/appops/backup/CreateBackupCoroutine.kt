/*
 * Builds a backup of app-op settings for the installed packages of every user and writes it to the
 * given document Uri in a binary format. Work runs on the IO dispatcher: each package's ops are
 * refreshed from InstanceCache, adjusted with ignored ops recorded in the database and filtered,
 * while progress goes out through service.statusNotifier. The file then holds magic bytes, a
 * header, users, packages, templates and two string tables of op and mode names that entries refer
 * to by index, ending with an Int checksum. On failure the error is dispatched and the partly
 * written document is deleted; every exit path ends with stopForeground(true).
 */
package rikka.appops.backup

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import rikka.appops.ActivityUtils
import rikka.appops.AppOpsUtils
import rikka.appops.BackupException
import rikka.appops.BackupFile
import rikka.appops.DataOutputWriter
import rikka.appops.ErrorReporter
import rikka.appops.InstanceCache
import rikka.appops.PackageOpsHolder
import rikka.appops.Prefs
import rikka.appops.RedirectFilter
import rikka.appops.RedirectManager
import rikka.appops.TemplateStore
import rikka.appops.UidFilter
import rikka.appops.ViewUtils

internal suspend fun createBackupCoroutine(service: BackupRestoreService, uri: Uri) {
    try {
        withContext(Dispatchers.IO) {
            // Every progress field is reset before scanning so listeners see no leftover state
            // from an earlier run; total starts at 1 and is replaced once the packages are
            // counted.
            val statusNotifier = service.statusNotifier.apply {
                current = 0
                total = 1
                writing = false
                finished = false
                error = null
                dispatch()
            }
            val pkg = service.packageName
            val pm = service.packageManager
            val templates = TemplateStore.getTemplates()
            val users = ViewUtils.getUsers()
            val packages = arrayListOf<PackageInfo>()
            // Packages are collected per user, excluding this app's own package, so one package
            // name can appear once for each user that has it.
            users.forEach { user ->
                packages += ViewUtils.getInstalledPackages(PackageManager.GET_PERMISSIONS, user.id, true)
                        .filterNot { it.packageName == pkg }
            }
            statusNotifier.current = 0
            statusNotifier.total = packages.size
            statusNotifier.dispatch()
            // The redirect manager is only fetched when this preference is on, and it defaults to
            // on.
            val enableRedirect = Prefs.getPreferences().getBoolean("integrations_storage_redirect", true)
            val redirectManager = if (enableRedirect) {
                RedirectManager.get()
            } else null
            val includeSystem = Prefs.getPreferences().getBoolean("backup_include_system", false)
            val data = arrayListOf<PackageOpsHolder>()
            var current = 0
            packages.forEach {
                // The counter rises for skipped packages too, but they return before the dispatch
                // below, so the next dispatched value catches up and the last one reaches
                // packages.size.
                current += 1
                if (!includeSystem) {
                    // only apps whose app id lies in the regular application range are kept
                    val appId = it.applicationInfo!!.uid % 100000
                    if (appId !in 10000..19999) {
                        return@forEach
                    }
                }
                // A package whose refresh yields null is dropped from the backup.
                val packageOps = InstanceCache.INSTANCE
                        .getOrCreate(it.applicationInfo!!.uid, it.packageName)
                        .refreshBlocking(
                                it.applicationInfo!!.targetSdkVersion,
                                it.requestedPermissions ?: arrayOf())
                        ?.copy()
                        ?: return@forEach
                // The user id is uid / 100000, for example 10 for uid 1010123; ops the database
                // lists as ignored for that user and package are forced to MODE_IGNORED when they
                // are restorable and present.
                val ignoredOps = ActivityUtils.getApp().database.getLastOpDao()
                        .queryIgnoredOps(it.applicationInfo!!.uid / 100000, it.packageName)
                ignoredOps.map {
                    AppOpsUtils.nameToOp(it.op)
                }
                        .filter { AppOpsUtils.isRestorable(it) }
                        .forEach { packageOps.getOp(it)?.setMode(AppOpsUtils.MODE_IGNORED) }
                packageOps.entries.removeIf(UidFilter)
                if (enableRedirect) {
                    // A failed redirect lookup is reported and treated as no redirect info, so one
                    // package's error does not abort the whole backup.
                    val redirectInfo = try {
                        redirectManager?.getRedirectInfo(
                                it.applicationInfo!!.uid / 100000, it.packageName)
                    } catch (t: Throwable) {
                        t.printStackTrace()
                        ErrorReporter.report(t)
                        null
                    }
                    if (redirectInfo != null) {
                        packageOps.entries.removeIf(RedirectFilter)
                    }
                }
                // Packages left with no entries are not stored; a label that fails to load is kept
                // as null.
                if (packageOps.entries.isNotEmpty()) {
                    data += PackageOpsHolder(
                            it.applicationInfo!!.uid / 100000, it.packageName,
                            try {
                                it.applicationInfo!!.loadLabel(pm).toString()
                            } catch (t: Throwable) {
                                null
                            },
                            packageOps.entries)
                }
                statusNotifier.current = current
                statusNotifier.total = packages.size
                statusNotifier.dispatch()
            }
            statusNotifier.also {
                it.writing = true
                it.dispatch()
            }
            // A null stream becomes BackupException(4), which the outer catch turns into an error
            // status.
            val stream = service.contentResolver.openOutputStream(uri)
                    ?: throw BackupException(4)
            try {
                val file = BackupFile(
                        1,
                        BackupFile.HEADER,
                        Build.VERSION.SDK_INT,
                        data,
                        templates,
                        users)
                // These name and mode tables fill up while entries are written and are only
                // written themselves after all packages and templates.
                val nameIndexes = arrayListOf<String>()
                val modeIndexes = arrayListOf<String>()
                DataOutputWriter(stream).apply {
                    // The checksum sums sizes, ids, indexes and string hash codes in an Int that
                    // wraps on overflow; the magic bytes are not part of it.
                    var checksum = 0
                    BackupFile.MAGIC.let { write(it, 0, it.size) }
                    writeByte(file.version)
                    writeString(file.header)
                    writeByte(file.creatorSdk)
                    // The header's hash code, version and creator SDK are summed together,
                    // matching the three values written just above.
                    checksum += file.header.hashCode() + file.version + file.creatorSdk
                    writeInt(file.users.size)
                    checksum += file.users.size
                    file.users.forEach {
                        writeInt(it.id)
                        writeString(it.name)
                        checksum += it.id + it.name.hashCode()
                    }
                    writeInt(file.packages.size)
                    checksum += file.packages.size
                    for (pkg in file.packages) {
                        writeInt(pkg.userId)
                        writeString(pkg.packageName)
                        writeString(pkg.label)
                        checksum += pkg.userId + pkg.packageName.hashCode() + (pkg.label?.hashCode()
                                ?: 0)
                        // The count must come before the entries, so a first pass counts the ops
                        // whose op and mode both have names; the second pass uses the same test,
                        // so the count matches the pairs written.
                        var validCount = 0
                        pkg.ops.forEach {
                            val permissionName = AppOpsUtils.opToName(it.op)
                            val modeName = AppOpsUtils.modeToName(it.mode)
                            if (permissionName != null && modeName != null) {
                                ++validCount
                            }
                        }
                        writeInt(validCount)
                        checksum += validCount
                        pkg.ops.forEach {
                            val permissionName = AppOpsUtils.opToName(it.op)
                            val modeName = AppOpsUtils.modeToName(it.mode)
                            if (permissionName != null && modeName != null) {
                                // Each kept op is written as a name index followed by a mode
                                // index, and both are added to the checksum.
                                val namesIndex = BackupFile.addIndex(nameIndexes, permissionName)
                                val modesIndex = BackupFile.addIndex(modeIndexes, modeName)
                                writeInt(namesIndex)
                                writeInt(modesIndex)
                                checksum += namesIndex + modesIndex
                            }
                        }
                    }
                    writeInt(file.templates.size)
                    checksum += file.templates.size
                    file.templates.forEach {
                        // Templates follow the same two-pass rule, but the title is written before
                        // the count.
                        var validCount = 0
                        it.entries.forEach {
                            val permissionName = AppOpsUtils.opToName(it.op)
                            val modeName = AppOpsUtils.modeToName(it.mode)
                            if (permissionName != null && modeName != null) {
                                ++validCount
                            }
                        }
                        writeString(it.title)
                        writeInt(validCount)
                        checksum += it.title.hashCode() + validCount
                        it.entries.forEach {
                            val permissionName = AppOpsUtils.opToName(it.op)
                            val modeName = AppOpsUtils.modeToName(it.mode)
                            if (permissionName != null && modeName != null) {
                                val namesIndex = BackupFile.addIndex(nameIndexes, permissionName)
                                val modesIndex = BackupFile.addIndex(modeIndexes, modeName)
                                writeInt(namesIndex)
                                writeInt(modesIndex)
                                checksum += namesIndex + modesIndex
                            }
                        }
                    }
                    writeInt(nameIndexes.size)
                    checksum += nameIndexes.size
                    nameIndexes.forEach {
                        writeString(it)
                        checksum += it.hashCode()
                    }
                    writeInt(modeIndexes.size)
                    checksum += modeIndexes.size
                    modeIndexes.forEach {
                        writeString(it)
                        checksum += it.hashCode()
                    }
                    // The checksum is the final value in the file.
                    writeInt(checksum)
                }
                // The stream is flushed here and closed in finally, so it is closed even when a
                // write throws.
                stream.flush()
            } finally {
                stream.close()
            }
            statusNotifier.run {
                finished = true
                dispatch()
            }
        }
    } catch (e: CancellationException) {
    } catch (t: Throwable) {
        try {
            // The failure is stored on the notifier and dispatched so listeners can show it.
            service.statusNotifier.apply {
                error = t
                dispatch()
            }
            service.contentResolver.apply {
                // The partly written document is deleted; any failure of that delete is ignored so
                // the finally still runs.
                try {
                    delete(uri, null, null)
                } catch (ignored: Throwable) {
                }
            }
        } finally {
            service.stopForeground(true)
        }
        // Returning here keeps the trailing stopForeground from running a second time.
        return
    }
    service.stopForeground(true)
}
