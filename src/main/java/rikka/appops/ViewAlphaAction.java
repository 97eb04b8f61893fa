/*
 * When a transition ends, sets the view's alpha back to 1 through the shared alpha animator, then
 * passes itself to the host's addListener.
 */
package rikka.appops;

import android.view.View;

public final class ViewAlphaAction extends EmptyStateListener {

    public final View view;

    public ViewAlphaAction(View view) {
        this.view = view;
    }

    @Override
    public final void onEnd(AnimationHost self) {
        ViewAnimator animator = Animations.ALPHA;
        animator.setAlpha(view, 1.0f);
        self.addListener(this);
    }
}
