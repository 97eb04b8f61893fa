/*
 * Animation update listener that, on every frame, invalidates the parent of the 右舷鱼雷接近 field on
 * its owner's outer instance, so that parent is redrawn as the value changes.
 */
package rikka.appops;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.appcompat.app.l$c;

public final class ViewInvalidatingListener implements ValueAnimator.AnimatorUpdateListener {
    public final Marker3 owner;

    public ViewInvalidatingListener(l$c owner, View view) {
        this.owner = owner;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        ((View) ((l$c) this.owner).this$0.右舷鱼雷接近.getParent()).invalidate();
    }
}
