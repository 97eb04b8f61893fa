/*
 * Drives the frame cycling of an AnimatedDrawable from Animator callbacks: each repeat finishes
 * the current step, saves it as the previous frame and moves to the next one. A start resets the
 * host's elapsed count.
 */
package rikka.appops;

import android.animation.Animator;

public final class AnimationLoopListener implements Animator.AnimatorListener {

   public final AnimatedDrawable host;
   public final AnimatedDrawable.AnimationState state;

   public AnimationLoopListener(AnimatedDrawable host, AnimatedDrawable.AnimationState state) {
      this.host = host;
      this.state = state;
   }

   @Override
   public final void onAnimationCancel(Animator animator) {
   }

   @Override
   public final void onAnimationEnd(Animator animator) {
   }

   @Override
   public final void onAnimationRepeat(Animator animator) {
      AnimatedDrawable drawable = host;
      AnimatedDrawable.AnimationState state = this.state;
      drawable.advance(1.0F, state, true);
      state.prevFrame = state.frame;
      state.prevFrameIndex = state.frameIndex;
      state.extra = state.offset;
      // The index wraps around, so with 4 frames index 3 goes to (3 + 1) % 4 = 0.
      state.setCurrentIndex((state.currentIndex + 1) % state.frames.length);
      // A pending restart restarts the animator at 1332 ms instead of counting. The new start
      // calls onAnimationStart, which sets elapsed back to zero.
      if (drawable.pendingRestart) {
         drawable.pendingRestart = false;
         animator.cancel();
         animator.setDuration(1332L);
         animator.start();
         if (state.stopLooping) {
            state.stopLooping = false;
         }
      } else {
         drawable.elapsed += 1.0F;
      }
   }

   @Override
   public final void onAnimationStart(Animator animator) {
     host.elapsed = 0.0F;
   }
}
