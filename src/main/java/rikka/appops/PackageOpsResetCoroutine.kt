package rikka.appops

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PackageOpsLiveData.resetPackageOps(targetSdkVersion: Int, requestedPermissions: Array<String>, silent: Boolean) {
    try {
        withContext(Dispatchers.IO) {
            // uid / 100000 gives the Android user id
            val userId = uid / 100000
            // Modes are reset before createPackageOps runs, so the new value reflects the reset.
            ViewUtils.appOpsService.resetAllModes(userId, packageName)
            val packageOps = fetchPackageOps(targetSdkVersion, requestedPermissions)
            emitNext(packageOps)
            PackageOpsLiveData.saveEntryUnlessSkipped(packageOps, silent)
        }
    } catch (xComplete: CancellationException) {
        // cancellation is ignored
    } catch (e: Throwable) {
        // Other failures go to the observers rather than reaching the caller.
        emitError(e)
    }
}
