/*
 * Controls a clear-text end icon on a text input. The icon is wanted while an edit text is
 * attached, has focus (or the icon has it) and is not empty, and changes to it are animated. The
 * constructor resolves durations and interpolators from the input layout's context. initAnimators
 * builds a scale-plus-fade show set and a fade-only hide animator, and animateIcon picks which of
 * them to run. initAnimators must run before anything reaches animateIcon, or the null animators
 * throw. getFocusChangeListener and getPopupFocusChangeListener return the same listener instance.
 */
package rikka.appops;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.EditText;

public final class ClearTextEndIconDelegate extends EndIconBehavior {
    /**
     * Default in milliseconds handed to resolveDuration for the fade; 150 plays the same role for
     * the scale.
     */
    private static final int ANIMATION_FADE_DURATION = 100;

    private static final int ANIMATION_SCALE_DURATION = 150;

    public AnimatorSet showAnimatorSet;

    public ValueAnimator hideAnimator;
    public final ClickHandler3 clearClickListener = new ClickHandler3(0, this);
    public final FocusChangeHandler focusChangeListener = new FocusChangeHandler(this);
    /**
     * Null until setEditText runs; isEditTextActive and requestEndIconUpdate both guard against
     * that.
     */
    public EditText editText;
    public final int shortAnimDuration;
    public final int longAnimDuration;
    public final TimeInterpolator linearInterpolator;
    public final TimeInterpolator emphasizedInterpolator;

    public ClearTextEndIconDelegate(com.google.android.material.textfield.a textInputLayout) {
        super(textInputLayout);
        shortAnimDuration = MotionResolver.resolveDuration(MaterialAttrs.motionDurationShort3, ANIMATION_FADE_DURATION, textInputLayout.getContext());
        longAnimDuration = MotionResolver.resolveDuration(MaterialAttrs.motionDurationShort3, ANIMATION_SCALE_DURATION, textInputLayout.getContext());
        linearInterpolator =
                MotionResolver.resolveInterpolator(textInputLayout.getContext(), MaterialAttrs.motionEasingLinearInterpolator, Interpolators.LINEAR);
        emphasizedInterpolator =
                MotionResolver.resolveInterpolator(
                        textInputLayout.getContext(),
                        MaterialAttrs.motionEasingEmphasizedInterpolator,
                        Interpolators.EMPHASIZED);
    }

    @Override
    public View.OnFocusChangeListener getPopupFocusChangeListener() {
        return focusChangeListener;
    }

    @Override
    public View.OnClickListener getClearClickListener() {
        return clearClickListener;
    }

    @Override
    public void setEditText(EditText editText) {
        this.editText = editText;
        // Sets visibility straight from the current state, with no animation.
        textInputLayout.setEndIconVisible(isEditTextActive());
    }

    @Override
    public int getIconContentDescription() {
        return MaterialStrings.clear_text_end_icon_content_description;
    }

    @Override
    public int getIconRes() {
        return MaterialDrawables.mtrl_ic_cancel;
    }

    @Override
    public void onEndIconToggled(boolean isEndIconVisible) {
        if (endLayout.呜呜呜 == null) {
            return;
        }
        animateIcon(isEndIconVisible);
    }

    @Override
    public View.OnFocusChangeListener getFocusChangeListener() {
        return focusChangeListener;
    }

    @Override
    public void requestEndIconUpdate() {
        if (null != editText) {
            // Posting runs the update later on the edit text's message queue. With no edit text
            // attached, nothing is queued.
            editText.post(new IndexedRunnable(5, this));
        }
    }

    @Override
    public void updateEndIcon() {
        if (endLayout.呜呜呜 != null) {
            return;
        }
        animateIcon(isEditTextActive());
    }

    public boolean isEditTextActive() {
        // Example: a focused field with empty text gives false; focus on the icon with "abc" typed
        // gives true.
        return editText != null && (editText.hasFocus() || endIconView.hasFocus()) && editText.getText().length() > 0;
    }

    @Override
    public void initAnimators() {
        // The show set scales from 0.8 to 1.0 on the emphasized curve over longAnimDuration, while
        // fading from 0 to 1 on the linear curve over shortAnimDuration.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.8f, 1.0f);
        scaleAnimator.setInterpolator(emphasizedInterpolator);
        scaleAnimator.setDuration(longAnimDuration);
        scaleAnimator.addUpdateListener(new IconScaleUpdateListener(this));

        ValueAnimator fadeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        fadeAnimator.setInterpolator(linearInterpolator);
        fadeAnimator.setDuration(shortAnimDuration);
        fadeAnimator.addUpdateListener(new AnimatorUpdateHandler(1, this));

        showAnimatorSet = new AnimatorSet();
        showAnimatorSet.playTogether(scaleAnimator, fadeAnimator);
        showAnimatorSet.addListener(
                new AnimationStartListener(this));

        // Hide is only the fade, run from 1 to 0 with no scale.
        hideAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        hideAnimator.setInterpolator(linearInterpolator);
        hideAnimator.setDuration(shortAnimDuration);
        hideAnimator.addUpdateListener(new AnimatorUpdateHandler(1, this));

        hideAnimator.addListener(
                new HideAnimationListener(
                        this));
    }

    /**
     * A show request while the show set is running does nothing, so repeated updates do not
     * restart it. A hide request always cancels the show set and restarts the hide animator.
     * Example: isEnd true with 没收桌子() true starts the show set and ends it at once, leaving both
     * of its animators at 1.0.
     */
    public void animateIcon(boolean isEnd) {
        // already in the requested state: jump straight to the end of the animation
        boolean isReversed = endLayout.没收桌子() == isEnd;
        if (isEnd && !showAnimatorSet.isRunning()) {
            hideAnimator.cancel();
            showAnimatorSet.start();
            if (isReversed) {
                showAnimatorSet.end();
            }
        } else if (!isEnd) {
            showAnimatorSet.cancel();
            hideAnimator.start();
            if (isReversed) {
                hideAnimator.end();
            }
        }
    }
}
