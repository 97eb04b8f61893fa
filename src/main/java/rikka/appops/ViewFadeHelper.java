/*
 * Tracks whether the overlays are shown and fades two views back in, animating each to full
 * opacity and zero horizontal translation over 150 ms with the Interpolator2 instance.
 */
package rikka.appops;

import android.view.View;
import android.view.ViewPropertyAnimator;

public final class ViewFadeHelper implements FastScroller.DragCallback {
	public static final FastOutSlowInInterpolator fastOutSlowInInterpolator;
	public static final Interpolator2 decelerateInterpolator;
	public final View view;
	public boolean shown;
	public boolean animating;

	static {
        fastOutSlowInInterpolator     = new FastOutSlowInInterpolator();
        decelerateInterpolator         = new Interpolator2();
	}

	public ViewFadeHelper(View paramView) {
		// Starts as shown, so showViews does nothing until shown is set to false.
		shown = true;
		this.view = paramView;
	}

	public final void showViews(View fastOverlay, View navOverlay) {
		// The early return and the flag set before animating stop repeated calls from restarting
		// the animations.
		if (shown) {
			return;
		}
		shown = true;
        ViewPropertyAnimator animator = fastOverlay.animate().alpha(1.0F).translationX(0.0F);
        animator.setDuration(150L).setInterpolator(decelerateInterpolator).start();
        animator = navOverlay.animate().alpha(1.0F).translationX(0.0F);
        animator.setDuration(150L).setInterpolator(decelerateInterpolator).start();
	}

}
