/*
 * When the animation ends, this finishes the host and then removes itself from the animator, so a
 * later run of that animator does not call finish again.
 */
package rikka.appops;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class FinishAnimatorListener extends AnimatorListenerAdapter {
    public final AnimationHost host;

    public FinishAnimatorListener(AnimationHost host) {
        this.host = host;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.host.finish();
        animator.removeListener(this);
    }
}
