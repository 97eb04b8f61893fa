/*
 * Relays an animator's lifecycle to a ViewCallbacks owner: start calls release, end calls reset,
 * and cancel calls bind with the view given at construction.
 */
package rikka.appops;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class AnimatorCallbacks extends AnimatorListenerAdapter {
    public final ViewCallbacks owner;
    public final View view;

    public AnimatorCallbacks(ViewCallbacks owner, View view) {
        super();
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        owner.reset();
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        // The framework's animators also deliver onAnimationEnd after a cancel, so reset follows
        // this bind.
        this.owner.bind(this.view);
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        this.owner.release();
    }
}
