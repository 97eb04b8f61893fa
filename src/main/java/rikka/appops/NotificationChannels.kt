package rikka.appops

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.os.Build
import androidx.annotation.RequiresApi

private const val GROUP_MONITORS = "monitors"

/** The channels the app posts on, named in the app's language; monitors go in their group. */
@RequiresApi(Build.VERSION_CODES.O)
private fun channels(): List<NotificationChannel> {
    val context = ConfigurationContextHolder.INSTANCE.lightContext
    val monitor = CompatApi.createMonitorChannel(context.getString(R.string.monitors_notification_channel_label))
    val usage = NotificationHelper.createUsageMonitorChannel(context.getString(R.string.usage_monitor))
    val recovery = SystemCompat.createRecoveryChannel(context.getString(R.string.auto_recovery_notification_channel_label))
    val newApp = SystemCompat.createAppChannel(context.getString(R.string.new_app_behavior_notification_channel_label))
    for (channel in listOf(monitor, usage, recovery)) {
        SystemCompat.disableBadge(channel)
        NotificationHelper.disableSound(channel)
        channel.group = GROUP_MONITORS
    }
    return listOf(monitor, usage, recovery, newApp)
}

@RequiresApi(Build.VERSION_CODES.O)
fun createChannelGroups(manager: NotificationManager) {
    val context = ConfigurationContextHolder.INSTANCE.lightContext
    manager.createNotificationChannelGroup(
        NotificationChannelGroup(GROUP_MONITORS, context.getString(R.string.monitors_notification_channel_label))
    )
}

@RequiresApi(Build.VERSION_CODES.O)
fun createChannels(manager: NotificationManager) {
    createChannelGroups(manager)
    SystemCompat.createChannels(manager, channels())
}

/**
 * Creating a channel again only renames it, so this brings the names to the current language; the
 * old background-action channel is removed.
 */
@RequiresApi(Build.VERSION_CODES.O)
fun updateChannels(manager: NotificationManager) {
    SystemCompat.deleteBackgroundChannel(manager)
    SystemCompat.createChannels(manager, channels())
}
