/*
 * Static helpers that call one Android framework method on the first argument and return its
 * result, adding no checks of their own. Callers must pass non-null objects, and each call needs
 * the platform level that provides the wrapped method.
 */
package rikka.appops;

import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;

public final class CompatUtils2 {
    public static PrecomputedText.Params.Builder setTextDirection(
            PrecomputedText.Params.Builder builder, TextDirectionHeuristic textDirection) {
        // Returns the builder the framework call gives back, so further settings can be chained.
        return builder.setTextDirection(textDirection);
    }
    public static int getBreakStrategy(PrecomputedText.Params params) {
        return params.getBreakStrategy();
    }
    public static void setHeading(AccessibilityNodeInfo info, boolean isHeading) {
        info.setHeading(isHeading);
    }
    public static DisplayCutout getDisplayCutout(WindowInsets insets) {
        return insets.getDisplayCutout();
    }
}
