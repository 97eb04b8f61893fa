/*
 * Static pass-throughs to android.view.Gravity that place an object of a given size inside a
 * container rect and write the placement into an output rect; the last int is the layout
 * direction.
 */
package rikka.appops;

import android.graphics.Rect;
import android.view.Gravity;

public final class GravityUtils {
    public static void applyGravity(int i, int i2, int i3, Rect rect, Rect rect2, int i4) {
        Gravity.apply(i, i2, i3, rect, rect2, i4);
    }

    public static void applyGravityDisplay(int i, Rect rect, Rect rect2, int i2) {
        Gravity.applyDisplay(i, rect, rect2, i2);
    }

    /**
     * i4 and i5 are the x and y adjustments applied after gravity positioning.
     */
    public static void applyGravityBounds(int i, int i2, int i3, Rect rect, int i4, int i5, Rect rect2, int i6) {
        Gravity.apply(i, i2, i3, rect, i4, i5, rect2, i6);
    }
}
