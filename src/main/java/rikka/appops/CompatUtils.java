/*
 * Static wrappers in which each method makes exactly one framework call and returns its result, if
 * it has one, so callers reach these platform APIs through a single class.
 */
package rikka.appops;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.view.DisplayCutout;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public final class CompatUtils {
    /**
     * Sets the SQLite synchronous mode to NORMAL for databases opened with these params.
     */
    public static void setSynchronousNormal(SQLiteDatabase.OpenParams.Builder builder) {
        builder.setSynchronousMode("NORMAL");
    }

    public static PrecomputedText.Params.Builder setHyphenationFrequency(PrecomputedText.Params.Builder builder, int i) {
        return builder.setHyphenationFrequency(i);
    }

    public static void setAccessibilityHeading(View view) {
        view.setAccessibilityHeading(true);
    }

    /**
     * i is the weight and z the italic flag, passed straight to Typeface.create(family, weight,
     * italic).
     */
    public static Typeface createTypeface(Typeface typeface, int i, boolean z) {
        return Typeface.create(typeface, i, z);
    }

    public static TextDirectionHeuristic getTextDirection(PrecomputedText.Params params) {
        return params.getTextDirection();
    }

    public static String getProcessName() {
        return Application.getProcessName();
    }

    /**
     * Messages posted to the returned handler are asynchronous, so synchronization barriers on the
     * looper do not hold them back.
     */
    public static Handler createAsyncHandler(Looper looper) {
        return Handler.createAsync(looper);
    }

    public static void setScreenReaderFocusable(AccessibilityNodeInfo accessibilityNodeInfo, boolean z) {
        accessibilityNodeInfo.setScreenReaderFocusable(z);
    }

    /**
     * Delegates to the cutout's own hashCode.
     */
    public static int cutoutHash(DisplayCutout displayCutout) {
        return displayCutout.hashCode();
    }
}
