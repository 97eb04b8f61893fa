/*
 * Reads an app-ops backup from a content Uri on the IO dispatcher, checks its magic bytes, version
 * and running checksum, and builds a BackupFile of package ops, templates and users. Op and mode
 * values in the file are indices into name lists stored near its end, so entries are first kept as
 * raw index pairs and are turned into local op and mode numbers only after the checksum passes.
 * Progress moves through progressNotifier in a fixed order: reading, then parsing, then the
 * finished backup or an error, each published with dispatch(). The stream is closed and the
 * foreground state is stopped on every outcome.
 */
package rikka.appops.backup

import android.content.pm.PackageInfo
import android.net.Uri
import java.io.InputStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import rikka.appops.AppOpsUtils
import rikka.appops.BackupException
import rikka.appops.BackupFile
import rikka.appops.BackupReader
import rikka.appops.OpEntry
import rikka.appops.PackageOpsHolder
import rikka.appops.Template
import rikka.appops.UserHandles
import rikka.appops.ViewUtils
import rikka.appops.app.OpEntryCompat

internal suspend fun BackupRestoreService.openBackupCoroutine(uri: Uri) {
    // The stream is held outside withContext so the finally block can close it even when parsing
    // throws.
    var openedStream: InputStream? = null
    try {
        withContext(Dispatchers.IO) {
            progressNotifier.reading = true
            progressNotifier.parsing = false
            progressNotifier.backup = null
            progressNotifier.error = null
            // Clears any backup or error left from an earlier run before announcing the reading
            // phase.
            progressNotifier.dispatch()

            // A null stream from the resolver becomes a BackupException, which the outer catch
            // reports through the notifier.
            val inputStream = contentResolver.openInputStream(uri) ?: throw BackupException(5)
            openedStream = inputStream

            // MAGIC : Byte....
            // HEADER : [version(unsigned byte)] [deviceName(str)] [creatorSdk(unsigned byte)]
            // CONTENT:
            //   User List : [len(long)] {
            //       [id(int)] [name(str)] }
            //   PackageOps List : [len(long)] {
            //       [userId(int)] [packageName(str)] [label(str)] [OpsEntry List: [len(long)] { [op(int), mode(int)] }] }
            //   Template List : [len(long)] {
            //       [group name(str)] [OpsEntry List: [len(long)] { [op(int), mode(int)] }] }
            //   Op Name List : [len(long)] {
            //       name(str) }
            //   Mode Name List : [len(long)] {
            //       name(str) }
            // [checksum(int)] // sum of all header values, list lengths, ints and string hash codes

            val packageOpsList = ArrayList<Pair<PackageOpsHolder, ArrayList<Pair<Int, Int>>>>() //PackageOps -> ops(op, mode)
            val groupList = ArrayList<Pair<Template, ArrayList<Pair<Int, Int>>>>() //Group -> ops(op, mode)

            val users = ArrayList<OpEntry>()
            val opNameList = ArrayList<String>()
            val modeNameList = ArrayList<String>()

            // Adds up every header value, count, int and string hash in read order; Int addition
            // wraps silently on overflow, so the stored checksum is compared against the wrapped
            // total.
            var headerCheckSum = 0

            val reader = BackupReader(inputStream)
            // The unsigned value read is narrowed with toByte() so it can be compared with the
            // signed magic bytes.
            for (i in BackupFile.MAGIC.indices) {
                if (BackupFile.MAGIC[i] != reader.readUnsignedByte().toByte())
                    throw BackupException(1)
            }
            // Only versions 0 and 1 are accepted; a larger version stops parsing.
            val version = reader.readUnsignedByte()
            if (version > 1)
                throw BackupException(2)
            headerCheckSum += version
            val deviceName = reader.readString()
            headerCheckSum += deviceName.hashCode()
            val creatorSdk = reader.readUnsignedByte()
            headerCheckSum += creatorSdk

            // Each count goes into the checksum cut down to Int, while the loop still runs over
            // the full count.
            val userCount = reader.readCount()
            headerCheckSum += userCount.toInt()
            for (i in 0 until userCount) {
                val userId = reader.readInt()
                val userName = reader.readString()
                headerCheckSum += userId
                headerCheckSum += userName.hashCode()

                users.add(OpEntry(userId, userName, false, UserHandles.toUserHandle(userId)))
            }
            // Users are ordered by id, so ids read as 10 and 0 end up as 0 and 10.
            if (users.size > 1)
                users.sortBy { it.id }

            val packageOpsListCount = reader.readCount()
            headerCheckSum += packageOpsListCount.toInt()
            for (i in 0 until packageOpsListCount) {
                val userId = reader.readInt()
                val packageName = reader.readString()
                val label = reader.readString()
                val opsCount = reader.readCount()
                // Adding these fields as one sum gives the same wrapped total as adding them one
                // at a time.
                headerCheckSum += userId + packageName.hashCode() + label.hashCode() + opsCount.toInt()

                val opsList = ArrayList<Pair<Int, Int>>()
                for (j in 0 until opsCount) {
                    val op = reader.readInt()
                    val mode = reader.readInt()
                    headerCheckSum += op + mode
                    opsList.add(Pair(op, mode))
                }

                // The holder starts with an empty ops list; its raw pairs are kept beside it until
                // the names can be resolved.
                packageOpsList.add(Pair(
                        PackageOpsHolder(
                                userId, packageName, label,
                                ArrayList()
                        ), opsList)
                )
            }

            val groupListCount = reader.readCount()
            headerCheckSum += groupListCount.toInt()
            for (i in 0 until groupListCount) {
                val groupName = reader.readString()
                val opsCount = reader.readCount()
                headerCheckSum += groupName.hashCode() + opsCount.toInt()

                val opsList = ArrayList<Pair<Int, Int>>()
                for (j in 0 until opsCount) {
                    val op = reader.readInt()
                    val mode = reader.readInt()
                    headerCheckSum += op + mode
                    opsList.add(Pair(op, mode))
                }

                groupList.add(Pair(Template(groupName), opsList))
            }

            val opNameListCount = reader.readCount()
            headerCheckSum += opNameListCount.toInt()
            for (i in 0 until opNameListCount) {
                val opName = reader.readString()
                headerCheckSum += opName.hashCode()

                opNameList.add(opName)
            }
            val modeNameListCount = reader.readCount()
            headerCheckSum += modeNameListCount.toInt()
            for (i in 0 until modeNameListCount) {
                val modeName = reader.readString()
                headerCheckSum += modeName.hashCode()

                modeNameList.add(modeName)
            }

            // The checksum is read only after every list, so an altered file is rejected here
            // before any entry is resolved.
            val checksum = reader.readInt()
            if (checksum != headerCheckSum) {
                throw BackupException(3)
            }

            // first and second are indices into opNameList and modeNameList; an index past either
            // list throws and is reported as an error. For example, the pair (2, 0) with
            // opNameList [a, b, c] passes the name c to nameToOp.
            for ((packageOpsHolder, opsList) in packageOpsList) {
                opsList.forEach {
                    val op = AppOpsUtils.nameToOp(opNameList[it.first])
                    val mode = AppOpsUtils.nameToMode(modeNameList[it.second])

                    // An entry is dropped when its op is not valid here or the mode name resolves
                    // to -1.
                    if (AppOpsUtils.isValidOp(op) && mode != -1) {
                        packageOpsHolder.ops!!.add(OpEntryCompat(op, mode))
                    }
                }
            }
            // Templates use the same resolution and the same rule for dropping entries as
            // packages.
            for ((template, opsList) in groupList) {
                opsList.forEach {
                    val op = AppOpsUtils.nameToOp(opNameList[it.first])
                    val mode = AppOpsUtils.nameToMode(modeNameList[it.second])

                    if (AppOpsUtils.isValidOp(op) && mode != -1)
                        template.entries.add(Template.GroupOpEntry(op, mode))
                }
            }

            // Drops the raw pairs and keeps only the holders and templates, which now carry their
            // resolved entries.
            val allPackageOpsWithModeList =
                    ArrayList<PackageOpsHolder>(packageOpsList.size)
            for ((packageOpsHolder, _) in packageOpsList) {
                allPackageOpsWithModeList.add(packageOpsHolder)
            }
            val groupListWithMode =
                    ArrayList<Template>(groupList.size)
            for ((group, _) in groupList) {
                groupListWithMode.add(group)
            }

            val backup = BackupFile(version, deviceName, creatorSdk, allPackageOpsWithModeList, groupListWithMode, users)

            // backup stays null here, so listeners see the change of phase before any result.
            progressNotifier.reading = false
            progressNotifier.parsing = true
            progressNotifier.backup = null
            progressNotifier.error = null
            progressNotifier.dispatch()

            // Collects the packages of every user on the device so that each backed-up package can
            // be matched to an installed one.
            val installedPackages = ArrayList<PackageInfo>()
            for (user in ViewUtils.getUsers()) {
                installedPackages.addAll(ViewUtils.getInstalledPackages(0, user.id, true))
            }
            for (packageOpsHolder in backup.packages) {
                // A match needs the same package name and a uid that, divided by 100000, equals
                // the backup's userId; when nothing matches, packageInfo is set to null. For
                // example, uid 1010123 gives 10 and matches userId 10.
                packageOpsHolder.packageInfo = installedPackages.firstOrNull {
                    it.packageName == packageOpsHolder.packageName
                            && it.applicationInfo!!.uid / 100000 == packageOpsHolder.userId
                }
            }

            // The result is published while parsing is still true and reading is false.
            progressNotifier.backup = backup
            progressNotifier.dispatch()
        }
    } catch (ignored: CancellationException) {
    } catch (e: Throwable) {
        // Any other failure, including each BackupException thrown above, is handed to listeners;
        // cancellation instead ends without reporting anything.
        progressNotifier.error = e
        progressNotifier.dispatch()
    } finally {
        // Errors from close are ignored so they cannot replace the reported outcome or skip
        // stopForeground.
        try { openedStream?.close() } catch (ignored: Throwable) {}
        // Runs on every outcome, cancellation included, and also removes the notification.
        stopForeground(true)
    }
}
