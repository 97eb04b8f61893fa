/*
 * Static one-line wrappers around newer platform APIs: window insets and their animations, insets
 * controllers, resource loaders, SDK extension levels, an accessibility action and install-source
 * info. Each wrapper passes its arguments straight to the platform and returns the platform's
 * result unchanged, so every use of these APIs sits in one small method.
 */
package rikka.appops;

import android.content.pm.InstallSourceInfo;
import android.content.res.loader.ResourcesLoader;
import android.graphics.Insets;
import android.os.Build;
import android.os.ext.SdkExtensions;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.accessibility.AccessibilityNodeInfo;

public final class InsetsApi {

    public static int getImeType() {
        return WindowInsets.Type.ime();
    }

    public static int getDisplayCutoutType() {
        return WindowInsets.Type.displayCutout();
    }

    /**
     * typeMask is a bitmask of WindowInsets.Type values; for example, getImeType() |
     * getDisplayCutoutType() returns the combined insets of the IME and the display cutout.
     */
    public static Insets getInsets(WindowInsets windowInsets, int typeMask) {
        return windowInsets.getInsets(typeMask);
    }

    public static void setInsets(WindowInsets.Builder builder, int typeMask, Insets value) {
        builder.setInsets(typeMask, value);
    }

    /**
     * The fraction is the animation's progress, from 0 at the start to 1 at the end.
     */
    public static void setFraction(WindowInsetsAnimation animation, float value) {
        animation.setFraction(value);
    }

    public static long getDurationMillis(WindowInsetsAnimation animation) {
        return animation.getDurationMillis();
    }

    /**
     * The lower bound is the smallest insets the animation reaches.
     */
    public static Insets getLowerBound(WindowInsetsAnimation.Bounds bounds) {
        return bounds.getLowerBound();
    }

    /**
     * The returned controller shows and hides system bars and the IME for this window.
     */
    public static WindowInsetsController getInsetsController(Window window) {
        return window.getInsetsController();
    }

    public static ResourcesLoader createResourcesLoader() {
        return new ResourcesLoader();
    }

    /**
     * Reads the extension level the device reports for the TIRAMISU SDK.
     */
    public static int getExtensionVersion() {
        return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.TIRAMISU);
    }

    public static AccessibilityNodeInfo.AccessibilityAction getPressAndHoldAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD;
    }

    /**
     * The result may be null when the package that started the install is unknown.
     */
    public static String getInitiatingPackage(InstallSourceInfo info) {
        return info.getInitiatingPackageName();
    }
}
