/*
 * Builds one AnimatorSet that plays two animators together. One animates the RevealView's
 * reveal-info property toward the target centre and radius. The other is the platform circular
 * reveal clip, growing from the view's current radius to the maximum.
 */
package rikka.appops;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;

public final class CircularRevealAnimator {
    public static AnimatorSet createRevealAnimator(RevealView someView, float startRevealX, float startRevealY, float maxRevealRadius) {
        ObjectAnimator revealAnimator = ObjectAnimator.ofObject(someView, RevealView.Properties.REVEAL_INFO, RevealView.Evaluators.REVEAL_EVALUATOR,
                new RevealView.RevealInfo(startRevealX, startRevealY, maxRevealRadius));

        // The current RevealInfo is read after the property animator is built; if it is null,
        // IllegalStateException is thrown, so callers must give the view a starting RevealInfo
        // first.
        RevealView.RevealInfo revealInfo = someView.getRevealInfo();
        if (revealInfo == null) {
            throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
        }

        float startRadius = revealInfo.radius;
        // The centre is truncated to int for the platform call, so 120.7 becomes 120.
        Animator circularRevealAnimator = ViewAnimationUtils.createCircularReveal((View) someView, (int) startRevealX, (int) startRevealY, startRadius, maxRevealRadius);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(revealAnimator, circularRevealAnimator);
        return animatorSet;
    }
}
