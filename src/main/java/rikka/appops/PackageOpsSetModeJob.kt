package rikka.appops

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

internal class PackageOpsSetModeJob(
        private val liveData: PackageOpsLiveData,
        private val modes: List<Pair2<Int, Int>>,
        private val targetSdkVersion: Int,
        private val requestedPermissions: Array<String>?,
        private val silent: Boolean,
        private val saveGrants: Boolean
) {

    suspend operator fun invoke() {
        // Cancellation is swallowed silently. Any other failure goes to the observers and does not
        // skip the delayed re-read below.
        try {
            @Suppress("NAME_SHADOWING") val requestedPermissions = liveData.resolvePermissions(this.requestedPermissions)

            liveData.applyOpsChanges(modes, targetSdkVersion, requestedPermissions, saveGrants)

            val entry = liveData.fetchPackageOps(targetSdkVersion, requestedPermissions)

            liveData.emitNext(entry)
            PackageOpsLiveData.saveEntryUnlessSkipped(entry, silent)
        } catch (ex: CancellationException) {
        } catch (th: Throwable) {
            liveData.emitError(th)
        }

        // Read the ops with the originally given permissions again after a short delay
        delay(500)

        // Cancellation while waiting is not caught here and ends the job. This read uses the
        // constructor's permissions, not the resolved list from the block above.
        try {
            liveData.emitNext(liveData.fetchPackageOps(targetSdkVersion, requestedPermissions))
        } catch (ex: CancellationException) {
        } catch (th: Throwable) {
            liveData.emitError(th)
        }
    }

}
