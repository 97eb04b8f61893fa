/*
 * Moves a view vertically in step with an insets animation, easing its translation from offset
 * back to zero as the animation runs. The insets are returned unchanged.
 */
package rikka.appops;

import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.Iterator;
import java.util.List;

public final class InsetsTranslationCallback extends InsetsAnimation.Callback {
    public int baseOffset;
    public int offset;
    public final int[] location = new int[2];
    public final View view;

    public InsetsTranslationCallback(View view) {
        this.view = view;
    }

    @Override
    public final InsetsCompat onProgress(InsetsCompat insets, List<InsetsAnimation> list) {
        Iterator<InsetsAnimation> iterator = list.iterator();
        while (true) {
            if(iterator.hasNext() == false) break;
            InsetsAnimation next = iterator.next();
            // Only the first animation whose type mask has bit 8 set drives the view, because the
            // break skips the rest.
            if ((next.impl.getTypeMask() & 8) != 0) {
                // Slide the view from its offset back to zero as the animation progresses
                int start = this.offset;
                float fraction = next.impl.getInterpolatedFraction();
                LinearInterpolator interpolator = AnimationHelper.LINEAR_INTERPOLATOR;
                // With an offset of 100 and an interpolated fraction of 0.25, translationY is
                // round(-25) + 100 = 75.
                this.view.setTranslationY(Math.round(fraction * (0 - start)) + start);
                break;
            }
        }
        return insets;
    }
}
