/*
 * Holds a view model that checks whether a privileged app-ops service can be used and publishes
 * the outcome through uiState. invalidate sets a checking state, then runs loadAllSync and
 * checkShizukuAvailability on the IO dispatcher; each failed check throws a ModeException whose
 * number becomes the emitted error. onBinderReceived reruns this sequence when the binder dies,
 * unless it died twice within ten seconds.
 */
package rikka.appops

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.os.RemoteException
import android.util.Log
import android.util.Pair
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppOpsViewModel : AppViewModel(), OsSupport.BinderListener {

    /**
     * Zero until the first binder death; otherwise the wall-clock time in milliseconds of the last
     * death that triggered a reload.
     */
    private var lastBinderDeathTime: Long = 0

    val uiState = ValueEmitter<Pair<Int, Array<Any>>>()
    val stateFlow: ValueEmitter<Pair<Int, Array<Any>>> = uiState
    init { OsSupport.addObserver(this) }

    // ── Pre-flight checks ────────────────────────────────────────────────

    /**
     * Runs the full Shizuku pre-flight sequence.
     * Throws [ModeException] with the appropriate status code on failure.
     */
    private suspend fun checkShizukuAvailability(context: Context) {
        // 1. Is the Shizuku manager installed?
        if (!Host.debug) {
            val hasPerm = try {
                context.packageManager.getPermissionInfo("moe.shizuku.manager.permission.API_V23", 0) != null
            } catch (e: PackageManager.NameNotFoundException) { false }
            if (!hasPerm) throw ModeException(0)
        }

        // 2. Is the Shizuku service ready?
        var ready = false
        // Polls at most five times, 200 ms apart, so it waits about one second before giving up.
        for (i in 0 until 5) { if (OsSupport.isServiceReady()) { ready = true; break }; delay(200) }
        if (!Host.debug && !ready) {
            var versionCode = 0L
            try {
                val packageInfo = context.packageManager.getPackageInfo("moe.shizuku.privileged.api", PackageManager.MATCH_UNINSTALLED_PACKAGES)
                @Suppress("DEPRECATION")
                versionCode = if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
            } catch (e: Exception) {
                // package missing: version stays 0
            }
            // A missing package leaves versionCode at 0, so it throws 6 like any version below
            // 390; 390 or above throws 3.
            throw if (versionCode < 390L) ModeException(6) else ModeException(3)
        }

        // 3. Is it a supported version?
        if (OsSupport.legacyServer || OsSupport.getServerVersion() < 11) {
            throw ModeException(6)
        }

        // 4. Does Shizuku allow us?
        val status = OsSupport.permissionStatus()
        if (status != 0) {
            // Only an Activity can request the permission, so any other context fails at once.
            if (context !is Activity) throw ModeException(5)
            var deniedForever = false
            // cachedFlag keeps the isDeniedForever answer for later calls; when checkedFlag is
            // already set, deniedForever stays false and the request below is made.
            if (!OsSupport.checkedFlag) {
                deniedForever = if (OsSupport.cachedFlag) {
                    true
                } else {
                    try {
                        OsSupport.isDeniedForever().also { OsSupport.cachedFlag = it }
                    } catch (e: RemoteException) { throw RuntimeException(e) }
                }
            }
            if (deniedForever) throw ModeException(2)
            OsSupport.requestPermission()
            // Always throws after asking, so the check ends here; invalidate then ignores
            // non-forced calls while the status is 1.
            throw ModeException(1) // permission is being requested
        }

        // 5. Wake lock
        // The probe runs unless the service is root (uid 0).
        if (OsSupport.getServerUid() != 0) try {
            val pid = AppOpsUtils.nameToOp("WAKE_LOCK")
            val op = if (pid > 0) pid else 0
            try {
                // Setting a mode for this app's own uid probes write access; a SecurityException
                // from it becomes code 4.
                AppOpsServiceProxy.setMode2(op, Process.myUid(), "rikka.appops", AppOpsUtils.defaultMode)
            } catch (e: RemoteException) {
                throw RuntimeException(e.message, e)
            }
        } catch (e: SecurityException) { throw ModeException(4, e) }

        // 6. Wait for binder
        for (i in 0 until 50) { if (OsSupport.binder === null) delay(200) else break }
        if (OsSupport.binder === null) throw ModeException(8)
    }

    // ── Binder death watcher ──────────────────────────────────────────────

    override fun onCleared() {
        OsSupport.removeObserver(this)
    }

    override fun onBinderReceived(service: Any?) {
        if (service == null) {
            // Example: deaths at t=0 and t=8000 ms emit error 10 without reloading; at t=12000 ms
            // it reloads instead. The error branch leaves the stored time unchanged.
            if (lastBinderDeathTime != 0L && System.currentTimeMillis() - lastBinderDeathTime <= 10000L) {
                uiState.emitError(ModeException(10))
            } else {
                lastBinderDeathTime = System.currentTimeMillis()
                if (OsSupport.binder != null) OsSupport.binder = null
                invalidate(AppContext.get(), true)
            }
        }
    }

    // ── Invalidation: pre-flight + loadAllSync ────────────────────────────

    fun invalidate(context: Context, force: Boolean) {
        // Status 3 is set just below before the coroutine starts, so this stops a second
        // concurrent check.
        if (uiState.value?.status == 3) return
        if (!force && uiState.value?.status == 1) return
        uiState.value = Resource(3, Pair(R.string.progress_checking_availability, arrayOf<Any>()), null)
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    loadAllSync(context)
                    uiState.emitNext(null)
                }
            } catch (e: CancellationException) {
                // Scope cancelled — no error is shown
            } catch (e: Throwable) {
                // ModeException is an expected result of the checks, so only other errors are
                // logged.
                val isKnownShizuku = e is ModeException
                if (!isKnownShizuku) {
                    Log.e("AppOpsViewModel", Log.getStackTraceString(e))
                }
                uiState.emitError(e)
            }
        }
    }

    /**
     * Runs the availability checks on Dispatchers.IO.
     */
    private suspend fun loadAllSync(context: Context) = withContext(Dispatchers.IO) {
        // No working mode chosen yet (-1): the working-mode chooser.
        if (Prefs.getWorkingMode() == -1) throw ModeException(-1)
        // The working-mode check runs first, so an unset mode ends the sequence before any service
        // call.
        checkShizukuAvailability(context)
    }
}
