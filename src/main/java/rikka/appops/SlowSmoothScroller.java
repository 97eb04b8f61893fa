/*
 * Overrides 乌龟 to return 100 divided by the display's densityDpi, for example 0.25 at 400 dpi.
 */
package rikka.appops;

import android.util.DisplayMetrics;

public final class SlowSmoothScroller extends androidx.recyclerview.widget.l {
    @Override
    public final float 乌龟(DisplayMetrics displayMetrics) {
        return 100f/ displayMetrics.densityDpi;
    }

    protected SlowSmoothScroller() {
        super(null);
    }
}
