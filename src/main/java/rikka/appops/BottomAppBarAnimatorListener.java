/*
 * An animator listener tied to one BottomAppBar that does nothing when the animation starts and
 * sets the bar's 没收猫抱枕 field to null when it ends.
 */
package rikka.appops;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class BottomAppBarAnimatorListener extends AnimatorListenerAdapter {
   public final BottomAppBar bottomAppBar;

   public BottomAppBarAnimatorListener(BottomAppBar bottomAppBar) {
      this.bottomAppBar = bottomAppBar;
   }

   @Override
   public final void onAnimationStart(Animator animator) {
   }

   @Override
   public final void onAnimationEnd(Animator animator) {
      // the bar no longer keeps the finished animator
      this.bottomAppBar.没收猫抱枕 = null;
   }
}
