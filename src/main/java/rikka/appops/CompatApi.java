/*
 * Wraps Android 8.0 (API 26) platform calls: notification channels, adaptive icon masks,
 * accessibility hint text, font variation settings, keyboard navigation clusters and method
 * handles. Each static method forwards its arguments and returns the platform result unchanged.
 */
package rikka.appops;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.text.TextPaint;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

public final class CompatApi {

    public static void setClusterNavigation(AppBarLayout view, boolean value) {
        view.setKeyboardNavigationCluster(value);
    }

    /**
     * IMPORTANCE_MIN keeps this channel's notifications silent and out of the status bar; the
     * channel still needs registering, for example through createChannel.
     */
    public static NotificationChannel createMonitorChannel(String name) {
        return new NotificationChannel("new_app_monitor",
                name, NotificationManager.IMPORTANCE_MIN);
    }

    public static void createChannel(NotificationManager notificationManager, NotificationChannel notificationChannel) {
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * A notification posted on a channel id that was never created is not shown, so
     * "recovery_service" must be registered first.
     */
    public static Notification.Builder createRecoveryBuilder(Context context) {
        return new Notification.Builder(context, "recovery_service");
    }

    public static void setHintText(AccessibilityNodeInfo node, CharSequence hintText) {
        node.setHintText(hintText);
    }

    public static String getFontVariation(TextPaint paint) {
        return paint.getFontVariationSettings();
    }

    /**
     * MethodHandles.lookup is caller-sensitive, so the lookup returned carries CompatApi's access
     * rights.
     */
    public static MethodHandles.Lookup getLookup() {
        return MethodHandles.lookup();
    }

    public static boolean isHintShowing(AccessibilityNodeInfo node) {
        return node.isShowingHintText();
    }

    public static Path getIconMaskPath(AdaptiveIconDrawable icon) {
        return icon.getIconMask();
    }

    public static MethodHandle unreflectSpecialMethod(MethodHandles.Lookup lookup, Method method, Class<?> specialCaller) throws IllegalAccessException {
        return lookup.unreflectSpecial(method, specialCaller);
    }
}
