/*
 * Static wrappers, each making one direct call to a platform API from Android 11 (API 30):
 * resource loaders, window insets and their animations, window metrics, memfd, SDK extensions and
 * install sources. None of them checks the SDK level, so callers must do that before calling.
 */
package rikka.appops;

import android.content.pm.InstallSourceInfo;
import android.content.res.Resources;
import android.content.res.loader.ResourcesLoader;
import android.graphics.Insets;
import android.os.ext.SdkExtensions;
import android.system.ErrnoException;
import android.system.Os;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Interpolator;

import java.io.FileDescriptor;

public final class WindowApiCompat {
    public static void addResourcesLoaders(Resources resources, ResourcesLoader[] loaders) {
        resources.addLoaders(loaders);
    }

    public static AccessibilityNodeInfo.AccessibilityAction getEnterAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER;
    }

    public static void setLightStatusBarAppearance(WindowInsetsController controller) {
        // Passing the same flag as value and mask turns light status bars on and leaves every
        // other appearance bit as it is.
        controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static Insets getUpperBoundInsets(WindowInsetsAnimation.Bounds bounds) {
        return bounds.getUpperBound();
    }

    public static FileDescriptor createMemfd() throws ErrnoException {
        // Creates an anonymous in-memory file named temp.arsc with no flags. The returned
        // descriptor belongs to the caller, who must close it, and a failure surfaces as
        // ErrnoException.
        return Os.memfd_create("temp.arsc", 0);
    }

    public static int getSdkExtensionVersion() {
        return SdkExtensions.getExtensionVersion(1000000);
    }

    public static WindowInsetsAnimation newInsetsAnimation(int type, Interpolator interpolator, long durationMillis) {
        return new WindowInsetsAnimation(type, interpolator, durationMillis);
    }

    public static WindowMetrics getCurrentWindowMetrics(WindowManager manager) {
        return manager.getCurrentWindowMetrics();
    }

    public static int getStatusBarsType() {
        // Returns an insets type bit mask that can be combined with | and passed as the type to
        // newInsetsAnimation.
        return WindowInsets.Type.statusBars();
    }

    public static int getSystemBarsAppearance(WindowInsetsController controller) {
        return controller.getSystemBarsAppearance();
    }

    public static int getSystemGesturesType() {
        return WindowInsets.Type.systemGestures();
    }

    public static String getInstallingPackageName(InstallSourceInfo installSourceInfo) {
        return installSourceInfo.getInstallingPackageName();
    }

    public static float getInterpolatedFraction(WindowInsetsAnimation hostAnimation) {
        // Returns the animation's progress after its interpolator is applied.
        return hostAnimation.getInterpolatedFraction();
    }

    public static void noOp() {}
}
