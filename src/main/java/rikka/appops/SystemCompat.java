/*
 * One-line static wrappers around platform calls, most of which exist only from Android 8.0 (API
 * 26): adaptive icons, notification channels, the accessibility hint-text flag, the configuration
 * colour mode and method handles. No API level check is made here, so each caller must guard its
 * own call.
 */
package rikka.appops;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.res.Configuration;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.view.accessibility.AccessibilityNodeInfo;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.util.List;

public final class SystemCompat {
    /**
     * Both casts throw ClassCastException when the drawable is not an adaptive icon, for example a
     * plain BitmapDrawable.
     */
    public static AdaptiveIconDrawable toAdaptiveIcon(Object o) {
        return (AdaptiveIconDrawable) o;
    }

    public static Drawable getForeground(AdaptiveIconDrawable icon) {
        return icon.getForeground();
    }

    public static AdaptiveIconDrawable castToAdaptiveIcon(Drawable drawable) {
        return (AdaptiveIconDrawable) drawable;
    }

    /**
     * unreflectGetter throws IllegalAccessException when the lookup cannot access the field; the
     * handle takes no argument for a static field and otherwise takes the owning instance.
     */
    public static MethodHandle createGetter(MethodHandles.Lookup lookup, Field field) throws IllegalAccessException {
        return lookup.unreflectGetter(field);
    }

    public static void doNothing() {
        // ignore
    }

    public static Object invokeHandle(MethodHandle handle, Object[] args) throws Throwable {
        // The array is spread into separate arguments, and anything the target throws is rethrown
        // unchanged.
        return handle.invokeWithArguments(args);
    }

    public static void createChannels(NotificationManager NOTIFICATION_MANAGER, List NOTIFICATION_CHANNEL_GROUPS) {
        // The list goes straight to createNotificationChannels, so its elements must be
        // NotificationChannel objects; an id that already exists is updated, not duplicated.
        NOTIFICATION_MANAGER.createNotificationChannels(NOTIFICATION_CHANNEL_GROUPS);
    }

    public static void deleteBackgroundChannel(NotificationManager NOTIFICATION_MANAGER) {
        NOTIFICATION_MANAGER.deleteNotificationChannel("background_action_channel");
    }

    public static NotificationChannel createRecoveryChannel(String name) {
        // Minimum importance keeps this channel silent and out of the status bar, while the high
        // importance of the app channel below allows sound and heads-up display.
        return new NotificationChannel("recovery_service", name, NotificationManager.IMPORTANCE_MIN);
    }

    public static NotificationChannel createAppChannel(String s) {
        return new NotificationChannel("new_app", s, NotificationManager.IMPORTANCE_HIGH);
    }

    public static void disableBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void enableBypassDnd(NotificationChannel channel) {
        channel.setBypassDnd(true);
    }

    public static void setHintTextShowing(AccessibilityNodeInfo nodeInfo, boolean showing) {
        nodeInfo.setShowingHintText(showing);
    }

    public static int getColorMode(Configuration config) {
        return config.colorMode;
    }
}
