package rikka.appops

import java.util.function.Predicate
import rikka.appops.app.OpEntryCompat

/**
 * Entries left out of a backup (CreateBackupCoroutine): ops still at their default mode.
 */
object UidFilter : Predicate<OpEntryCompat> {
    override fun test(entry: OpEntryCompat) = entry.isDefault
}

/**
 * Entries left out of a backup for an app whose storage is redirected: the storage ops, which the
 * redirect decides.
 */
object RedirectFilter : Predicate<OpEntryCompat> {
    override fun test(entry: OpEntryCompat) = AppOpsUtils.opToName(entry.op).let {
        it == "READ_EXTERNAL_STORAGE" || it == "WRITE_EXTERNAL_STORAGE" || it == "LEGACY_STORAGE"
    }
}
