/*
 * Passes each frame of a ValueAnimator on to an AnimatedDrawable. The frame's float is stored in
 * the bound animation state, the drawable updates itself from that value and state, and then it
 * asks for a redraw.
 */
package rikka.appops;

import android.animation.ValueAnimator;

public final class AnimatorUpdateHandler implements ValueAnimator.AnimatorUpdateListener {
	public final AnimatedDrawable drawable;
	public final AnimatedDrawable.AnimationState state;

	public AnimatorUpdateHandler(AnimatedDrawable paramAnimatedDrawable, AnimatedDrawable.AnimationState paramAnimationState) {
		this.drawable = paramAnimatedDrawable;
		this.state = paramAnimationState;
	}

	@Override
	public final  void onAnimationUpdate(ValueAnimator paramValueAnimator) {
		// The cast needs the animator to produce Float values; any other type throws
		// ClassCastException.
		float f = (Float)paramValueAnimator.getAnimatedValue();
		AnimatedDrawable animatedDrawable = this.drawable;
		AnimatedDrawable.AnimationState animationState = this.state;
		AnimatedDrawable.setStateValue(f, animationState);
		animatedDrawable.updateAnimation(f, animationState, false);
		animatedDrawable.invalidateSelf();
	}
}
