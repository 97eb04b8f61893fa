/*
 * Runs the auto-recovery routine for a service, logging failures rather than rethrowing them; the
 * finally block ends the service whatever the outcome.
 */
package rikka.appops

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rikka.appops.monitor.AutoRecoveryService

internal class StartRecoverCoroutine(private val svc: AutoRecoveryService) {

    // The service is always stopped afterwards, on the main thread.
    suspend fun run() {
        try {
            AutoRecoveryService.recover(svc)
        } catch (t: Throwable) {
            Log.e("AutoRecoveryService", Log.getStackTraceString(t))
        } finally {
            // Main.immediate runs the block at once when already on the main thread.
            withContext(Dispatchers.Main.immediate) {
                svc.stopForeground(true)
                svc.stopSelf()
            }
        }
    }
}
