/*
 * Animates the alpha of the drawable held by a SwipeRefreshLayout from a start value to an end
 * value as the animation runs.
 */
package rikka.appops;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class ProgressAlphaAnimation extends Animation {

    public final SwipeRefreshLayout layout;
    public final int startAlpha;
    public final int endAlpha;

    public ProgressAlphaAnimation(SwipeRefreshLayout layout,
                          int startAlpha,
                          int endAlpha) {
        this.layout = layout;
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        AnimatedDrawable drawable = this.layout.好饿呀;
        int startAlpha = this.startAlpha;
        // This is a linear blend cast to int. Start 76, end 255 and interpolatedTime 0.5 give 76 +
        // 179 * 0.5 = 165.5, which is set as 165.
        drawable.setAlpha((int) (startAlpha + (endAlpha - startAlpha) * interpolatedTime));
    }
}
