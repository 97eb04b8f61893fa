/*
 * Records animators paired with int arrays and keeps currentAnimator pointing at one of them until
 * it ends. A single shared end listener is attached to every tracked animator and clears
 * currentAnimator only when the animator that ended is the current one, compared by identity.
 */
package rikka.appops;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import java.util.ArrayList;

public final class AnimationTracker {
    public final ArrayList<AnimationEntry> animators = new ArrayList<>();
    public ValueAnimator currentAnimator = null;
    public final AnimatorListenerAdapter endListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (currentAnimator == animation) {
                currentAnimator = null;
            }
        }
    };

    /**
     * Entries are only ever added, so the list keeps every tracked animator even after it ends,
     * and currentAnimator is left unassigned here.
     */
    public final void trackAnimator(int[] ints, ValueAnimator animator) {
        var entry = new AnimationEntry(ints, animator);
        animator.addListener(endListener);
        animators.add(entry);
    }

    public static final class AnimationEntry {
        public AnimationEntry(int[] ints, ValueAnimator animator){}
    }
}
