/*
 * Runs a one-shot pass that puts stored app-op settings back to their default mode for every user
 * and installed package, or hands the service to RecoveryManager, depending on RunState.state when
 * the service is created. scheduleRecover posts a shared runnable on the main handler, and that
 * runnable starts this service, as a foreground service from Android O on. In a pass,
 * recoverPackages runs off the main thread and gives each package's qualifying ops to a recovery
 * plan, then the service stops itself on the main thread. One lazily built notification builder is
 * shared by the foreground notification and the pass notification.
 */
package rikka.appops.monitor

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.IBinder
import android.util.Log
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rikka.appops.AppContextHolder
import rikka.appops.AppCoroutines
import rikka.appops.AppGlobals
import rikka.appops.CommonUtils
import rikka.appops.ForegroundService
import rikka.appops.MainHandler
import rikka.appops.PackageHelper
import rikka.appops.R
import rikka.appops.RecoveryController
import rikka.appops.RecoveryManager
import rikka.appops.RecoveryPlanFactory
import rikka.appops.RunState
import rikka.appops.app.AppOpsManagerCompat

class RecoveryService : ForegroundService() {
    companion object {
        private const val CHANNEL_RECOVERY_SERVICE = "recovery_service"
        private const val NOTIFICATION_ID_RECOVERY = 3

        /**
         * One shared instance, so hasCallbacks and removeCallbacks in scheduleRecover can find a
         * post that is still pending.
         */
        private val recoverRunnable = Runnable {
            val intent = Intent(AppGlobals.application, RecoveryService::class.java)
            if (SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(AppGlobals.application, intent)
            } else {
                AppGlobals.application.startService(intent)
            }
        }

        /**
         * From Q on, a pending post makes this return, so the earlier delay wins. Below Q the
         * pending post is removed and replaced, so the latest delay wins. Example:
         * scheduleRecover(5000), then scheduleRecover(0) one second later, starts the service
         * after five seconds on Q and later, but at once below Q.
         */
        fun scheduleRecover(delay: Long) {
            if (SDK_INT >= Build.VERSION_CODES.Q) {
                if (MainHandler.get().hasCallbacks(recoverRunnable)) {
                    return
                }
            } else {
                MainHandler.get().removeCallbacks(recoverRunnable)
            }
            if (delay != 0L) {
                MainHandler.get().postDelayed(recoverRunnable, delay)
            } else {
                MainHandler.get().post(recoverRunnable)
            }
        }

        /**
         * Packages whose ops list is empty after filtering are skipped. Every kept op is paired
         * with OP_DEFAULT, so the plan is asked to reset it rather than to apply a saved mode.
         */
        private fun recoverPackages(service: RecoveryService) {
            PackageHelper.getUsers().forEach { user ->
                val userId = user.id

                PackageHelper.getInstalledPackages(PackageManager.GET_PERMISSIONS, userId, false).forEach {
                    val packageName = it.packageName
                    val uid = it.applicationInfo.uid
                    // Ops are looked up by package name and userId, and each stored op string is
                    // converted to its numeric op before filtering.
                    val ops = AppGlobals.application.database().appOps().opsForPackage(it.packageName, userId).map { entry ->
                        AppOpsManagerCompat.strOpToOp(entry.op) to AppOpsManagerCompat.OP_DEFAULT
                    }.filter { pair ->
                        // Only runtime ops that are their own switch op.
                        AppOpsManagerCompat.isRuntime(pair.first) && AppOpsManagerCompat.opToSwitch(pair.first) == pair.first
                    }
                    if (ops.isNotEmpty()) {
                        val string = ops.map { pair ->
                            AppOpsManagerCompat.opToName(pair.first)
                        }.toString()
                        // Requested permissions fall back to an empty array when the package
                        // declares none. The system flag is true when FLAG_SYSTEM is set in the
                        // application flags.
                        RecoveryPlanFactory
                            .create(packageName, uid)
                            .recover(
                                ops,
                                it.applicationInfo.targetSdkVersion,
                                it.requestedPermissions ?: arrayOf(),
                                it.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0,
                                false
                            )
                    }
                }
            }
        }
    }

    /**
     * Both getForegroundNotification and startRecover set title and text on this same builder, so
     * text set by one caller stays until another overwrites it. Before O there is no channel, so
     * PRIORITY_MIN plays the part of the channel's IMPORTANCE_MIN.
     */
    private val notificationBuilder by lazy {
        (if (SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(AppContextHolder.context, CHANNEL_RECOVERY_SERVICE)
        } else {
            Notification.Builder(AppContextHolder.context).setPriority(Notification.PRIORITY_MIN)
        })
            .setSmallIcon(R.drawable.ic_system_icon)
            .setShowWhen(true)
            .setWhen(System.currentTimeMillis())
            .setColor(CommonUtils.getColor(AppContextHolder.context.theme, R.attr.colorPrimary))
    }

    private val recoveryController by lazy {
        RecoveryController(this)
    }

    private var recoverJob: Job? = null

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * State 3 registers the controller with RecoveryManager, and state 4 starts a pass. Any other
     * value does neither.
     */
    override fun onCreate() {
        super.onCreate()
        RunState.state
        when (RunState.state) {
            3 -> {
                RecoveryManager.start(recoveryController)
            }
            4 -> {
                startRecover()
            }
        }
    }

    /**
     * Unregisters the controller and cancels any running pass, so work does not outlive the
     * service.
     */
    override fun onDestroy() {
        super.onDestroy()
        RecoveryManager.stop(recoveryController)
        try {
            recoverJob?.cancel()
        } catch (e: Throwable) {
        }
    }

    /**
     * The content text is only set in state 3 while RecoveryManager is not running, and it falls
     * back to an empty label. In other cases the builder keeps whatever text it last had.
     */
    override fun getForegroundNotification(): Notification {
        val builder = notificationBuilder
        builder.setContentTitle(AppContextHolder.context.getString(R.string.auto_recovery_notification_waiting_title))
        if (RunState.state == 3 && !RecoveryManager.isRunning()) {
            builder.setContentText(
                AppContextHolder.context.getString(
                    R.string.auto_recovery_notification_waiting_text,
                    PackageHelper.getLabelProvider()?.getLabel(AppContextHolder.context) ?: ""
                )
            )
        }
        return builder.build()
    }

    @TargetApi(Build.VERSION_CODES.O)
    override fun createNotificationChannel(manager: NotificationManager) {
        val channel = NotificationChannel(
            CHANNEL_RECOVERY_SERVICE, AppContextHolder.context.getString(R.string.auto_recovery_notification_channel_label),
            NotificationManager.IMPORTANCE_MIN
        )
        channel.setSound(null, null)
        channel.setShowBadge(false)
        if (SDK_INT >= Build.VERSION_CODES.Q) {
            channel.setAllowBubbles(false)
        }
        manager.createNotificationChannel(channel)
    }

    override fun getForegroundServiceType(): Int {
        return 3
    }

    /**
     * The notification is posted under NOTIFICATION_ID_RECOVERY with the text cleared, and the job
     * is kept in recoverJob so onDestroy can cancel it.
     */
    fun startRecover() {
        AppContextHolder.context.getSystemService(NotificationManager::class.java).notify(
            NOTIFICATION_ID_RECOVERY,
            notificationBuilder
                .setContentTitle(AppContextHolder.context.getString(R.string.auto_recovery_notification_title))
                .setContentText(null)
                .build()
        )

        // The per-package work runs on the Default dispatcher, away from the main thread.
        recoverJob = GlobalScope.launch(Dispatchers.Default + AppCoroutines.context) {
            try {
                recoverPackages(this@RecoveryService)
            } catch (e: Throwable) {
                Log.e("RecoveryService", Log.getStackTraceString(e))
            } finally {
                // Runs whether the pass finished or threw. It switches to the main thread to
                // remove the notification and stop the service.
                withContext(Dispatchers.Main.immediate) {
                    stopForeground(true)
                    stopSelf()
                }
            }
        }
    }
}
