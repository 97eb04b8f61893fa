/*
 * Gathers static wrappers over Android platform calls for adaptive icon checks, method handles,
 * accessibility hint text and notification channels. Each wrapper makes a single call and returns
 * its result, so callers keep no state here.
 */
package rikka.appops;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.view.accessibility.AccessibilityNodeInfo;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

public final class NotificationHelper {

    public static boolean isAdaptiveIcon(Drawable actualIcon) {
        return actualIcon instanceof AdaptiveIconDrawable;
    }

    public static MethodHandle unreflectMethod(MethodHandles.Lookup lookup, Method method) throws IllegalAccessException {
        // unreflect throws IllegalAccessException when the lookup has no access to the method; the
        // exception is passed to the caller.
        MethodHandle bindTo = lookup.unreflect(method);

        return bindTo;
    }

    public static boolean isAdaptiveIconObject(Object obj) {
        return obj instanceof AdaptiveIconDrawable;
    }

    public static NotificationChannel createBackupRestoreChannel(String string) {
        // IMPORTANCE_MIN makes the channel's notifications silent and keeps them out of the status
        // bar. Notifications must be posted with this same "backup_restore" id to land in this
        // channel.
        NotificationChannel c = new NotificationChannel("backup_restore",
                string,
                NotificationManager.IMPORTANCE_MIN);

        return c;
    }

    public static void disableSound(NotificationChannel c) {
        // Passing null for both the sound and its attributes removes the channel's sound. This
        // only takes effect if done before the channel is created with NotificationManager.
        c.setSound(null, null);
    }

    public static void setHintTextCompat(AccessibilityNodeInfo edge, String right2LeftController) {
        edge.setHintText(right2LeftController);
    }

    public static MethodHandle bindTo(MethodHandle method, Object new_msg) {
        // bindTo fixes the handle's first argument to new_msg and returns a new handle with one
        // fewer parameter. It throws if the handle's leading parameter cannot take that object.
        MethodHandle bindTo = method.bindTo(new_msg);
        return bindTo;
    }

    public static NotificationChannel createUsageMonitorChannel(String string) {
        NotificationChannel notificationChannel = new NotificationChannel("usage_monitor",
                string,
                NotificationManager.IMPORTANCE_MIN);

        return notificationChannel;
    }

    public static Notification.Builder createUsageMonitorBuilder(Context context) {
        // The builder targets the "usage_monitor" id, so that channel must already exist for the
        // notification to be shown.
        Notification.Builder builder = new Notification.Builder(context, "usage_monitor");
        return builder;
    }
}
