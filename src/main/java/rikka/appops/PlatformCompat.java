/*
 * Static one-line wrappers, each forwarding to a single newer framework call. They cover unit
 * display names, the hide-tooltip accessibility action, PrecomputedText parameter builders,
 * typeface weight and the long package version code. None of them checks the SDK level, so callers
 * must do that before calling.
 */
package rikka.appops;

import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.icu.text.MeasureFormat;
import android.icu.util.MeasureUnit;
import android.text.PrecomputedText;
import android.text.TextPaint;
import android.view.accessibility.AccessibilityNodeInfo;

public final class PlatformCompat {

    public static String getUnitDisplayName(MeasureFormat measureFormat, MeasureUnit measureUnit) {
        return measureFormat.getUnitDisplayName(measureUnit);
    }

    public static AccessibilityNodeInfo.AccessibilityAction getHideTooltipAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP;
    }

    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint textPaint) {
        return new PrecomputedText.Params.Builder(textPaint);
    }

    public static PrecomputedText.Params.Builder setBreakStrategy(PrecomputedText.Params.Builder builder, int breakStrategy) {
        return builder.setBreakStrategy(breakStrategy);
    }

    public static TextPaint getParamsTextPaint(PrecomputedText.Params params) {
        return params.getTextPaint();
    }

    public static int getFontWeight(Typeface typeface) {
        return typeface.getWeight();
    }

    /**
     * getLongVersionCode holds versionCodeMajor in the upper 32 bits and versionCode in the lower
     * 32.
     */
    public static long getVersionCode(PackageInfo packageInfo) {
        return packageInfo.getLongVersionCode();
    }
}
