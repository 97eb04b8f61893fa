package rikka.appops

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

internal class PackageOpsSetModeJob(
        private val liveData: PackageOpsLiveData,
        private val modes: List<Pair2<Int, Int>>,
        private val targetSdkVersion: Int,
        private val packages: Array<String>?,
        private val notify: Boolean,
        private val force: Boolean
) {

    suspend operator fun invoke() {
        // Cancellation is swallowed silently. Any other failure goes to the observers and does not
        // skip the delayed re-read below.
        try {
            @Suppress("NAME_SHADOWING") val packages = liveData.resolvePermissions(this.packages)

            liveData.applyOpsChanges(modes, targetSdkVersion, packages, force)

            val entry = liveData.fetchPackageOps(targetSdkVersion, packages)

            liveData.emitNext(entry)
            PackageOpsLiveData.saveEntryUnlessSkipped(entry, notify)
        } catch (ex: CancellationException) {
        } catch (th: Throwable) {
            liveData.emitError(th)
        }

        // Read the ops of the originally given packages again after a short delay
        delay(500)

        // Cancellation while waiting is not caught here and ends the job. This read uses the
        // constructor's packages, not the resolved list from the block above.
        try {
            liveData.emitNext(liveData.fetchPackageOps(targetSdkVersion, packages))
        } catch (ex: CancellationException) {
        } catch (th: Throwable) {
            liveData.emitError(th)
        }
    }

}
