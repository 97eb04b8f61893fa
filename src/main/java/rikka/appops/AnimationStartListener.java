/*
 * Makes the text field's end icon visible when an animation starts, so the icon shows while the
 * animation runs rather than only after it ends.
 */
package rikka.appops;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimationStartListener extends AnimatorListenerAdapter {

    public final ClearTextEndIconDelegate panel;

    public AnimationStartListener(ClearTextEndIconDelegate delegate) {
        this.panel = delegate;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        panel.textInputLayout.setEndIconVisible(true);
    }
}
