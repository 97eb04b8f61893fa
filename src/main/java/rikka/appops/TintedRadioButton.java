/*
 * Extends RadioButton with tinting of its background, its button drawable and its compound
 * drawables, plus emoji text support, by delegating each concern to a helper object. The
 * constructor builds each helper and inits it with the same attributes and default style.
 * Overrides that the superclass constructor may call, such as drawableStateChanged or
 * setBackgroundDrawable, check their helper for null because final fields are still unassigned
 * while the superclass constructor runs. Each tint setter stores the value in its helper and
 * reapplies the tint so the change shows at once.
 */
package rikka.appops;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class TintedRadioButton extends RadioButton implements SupportTintable {

    public final CompoundButtonHelper compoundButtonHelper;
    public final BackgroundTintHelper backgroundTintHelper;
    public final CompoundDrawablesHelper compoundDrawablesHelper;
    public EmojiTextViewHelper emojiTextViewHelper;

    public TintedRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(checkTheme(context), attrs, defStyle);
        ColorResolver.resolve(this, getContext());
        // Helpers are assigned only after super returns, which is why the overrides below test
        // them for null.
        compoundButtonHelper = new CompoundButtonHelper(this);
        compoundButtonHelper.init(attrs, defStyle);
        backgroundTintHelper = new BackgroundTintHelper(this);
        backgroundTintHelper.init(attrs, defStyle);
        compoundDrawablesHelper = new CompoundDrawablesHelper(this);
        compoundDrawablesHelper.init(attrs, defStyle);
        // Uses the lazy getter, because the superclass constructor may already have created the
        // emoji helper through setAllCaps or setFilters.
        getEmojiTextViewHelper().init(attrs, defStyle);
    }

    // Runs the theme check before the superclass constructor.
    private static Context checkTheme(Context context) {
        ThemeUtils.checkTheme(context);
        return context;
    }

    /**
     * Created on first use so it works even when called from inside the superclass constructor,
     * before field initializers run.
     */
    private EmojiTextViewHelper getEmojiTextViewHelper() {
        if (this.emojiTextViewHelper == null) {
            this.emojiTextViewHelper = new EmojiTextViewHelper(this);
        }
        return this.emojiTextViewHelper;
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        if (this.backgroundTintHelper != null) {
            this.backgroundTintHelper.applySupportBackgroundTint();
        }
        if (this.compoundDrawablesHelper != null) {
            this.compoundDrawablesHelper.applyCompoundDrawablesTints();
        }
    }

    @Override
    public int getCompoundPaddingLeft() {
        return super.getCompoundPaddingLeft();
    }

    public ColorStateList getSupportBackgroundTintList() {
        return this.backgroundTintHelper != null ? this.backgroundTintHelper.getSupportBackgroundTintList() : null;
    }

    public PorterDuff.Mode getSupportBackgroundTintMode() {
        return this.backgroundTintHelper != null ? this.backgroundTintHelper.getSupportBackgroundTintMode() : null;
    }

    @Override
    public ColorStateList getSupportButtonTintList() {
        if (this.compoundButtonHelper != null) {
            return this.compoundButtonHelper.buttonTintList;
        }
        return null;
    }

    public PorterDuff.Mode getSupportButtonTintMode() {
        if (this.compoundButtonHelper != null) {
            return this.compoundButtonHelper.buttonTintMode;
        }
        return null;
    }

    public ColorStateList getSupportCompoundDrawablesTintList() {
        return this.compoundDrawablesHelper.getSupportCompoundDrawablesTintList();
    }

    public PorterDuff.Mode getSupportCompoundDrawablesTintMode() {
        return this.compoundDrawablesHelper.getSupportCompoundDrawablesTintMode();
    }

    @Override
    public void setAllCaps(boolean allCaps) {
        super.setAllCaps(allCaps);
        getEmojiTextViewHelper().setAllCaps(allCaps);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        if (this.backgroundTintHelper != null) {
            this.backgroundTintHelper.onSetBackgroundDrawable();
        }
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        if (this.backgroundTintHelper != null) {
            this.backgroundTintHelper.onSetBackgroundResource(resId);
        }
    }

    @Override
    public void setButtonDrawable(int resId) {
        // Resolves the resource to a Drawable and goes through the Drawable overload, so the
        // tinting logic lives in one place.
        setButtonDrawable(ArrayUtils.getDrawable(getContext(), resId));
    }

    @Override
    public void setButtonDrawable(Drawable buttonDrawable) {
        super.setButtonDrawable(buttonDrawable);
        if (this.compoundButtonHelper != null) {
            // Skip re-applying the tint when this call came from applying it
            if (this.compoundButtonHelper.skipNextDrawable) {
                this.compoundButtonHelper.skipNextDrawable = false;
                return;
            }
            // The flag is set before applying so a nested setButtonDrawable made while applying
            // returns early instead of recursing.
            this.compoundButtonHelper.skipNextDrawable = true;
            this.compoundButtonHelper.applyButtonTint();
        }
    }

    @Override
    public final void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        if (this.compoundDrawablesHelper != null) {
            this.compoundDrawablesHelper.applyCompoundDrawablesTints();
        }
    }

    @Override
    public final void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom) {
        super.setCompoundDrawablesRelative(start, top, end, bottom);
        if (this.compoundDrawablesHelper != null) {
            this.compoundDrawablesHelper.applyCompoundDrawablesTints();
        }
    }

    public void setEmojiCompatEnabled(boolean enabled) {
        getEmojiTextViewHelper().setEnabled(enabled);
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        // The incoming filters pass through the emoji helper first, which may add its own before
        // the superclass stores them.
        super.setFilters(getEmojiTextViewHelper().getFilters(filters));
    }

    public void setSupportBackgroundTintList(ColorStateList tint) {
        if (this.backgroundTintHelper != null) {
            this.backgroundTintHelper.setSupportBackgroundTintList(tint);
        }
    }

    public void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
        if (this.backgroundTintHelper != null) {
            this.backgroundTintHelper.setSupportBackgroundTintMode(tintMode);
        }
    }

    @Override
    public void setSupportButtonTintList(ColorStateList tint) {
        if (this.compoundButtonHelper != null) {
            // hasButtonTint records that a tint was explicitly set, so applyButtonTint uses it
            // rather than leaving the drawable untouched.
            this.compoundButtonHelper.buttonTintList = tint;
            this.compoundButtonHelper.hasButtonTint = true;
            this.compoundButtonHelper.applyButtonTint();
        }
    }

    @Override
    public void setSupportButtonTintMode(PorterDuff.Mode tintMode) {
        if (this.compoundButtonHelper != null) {
            // The mode has a matching flag, set the same way before the tint is reapplied.
            this.compoundButtonHelper.buttonTintMode = tintMode;
            this.compoundButtonHelper.hasButtonTintMode = true;
            this.compoundButtonHelper.applyButtonTint();
        }
    }

    public void setSupportCompoundDrawablesTintList(ColorStateList tint) {
        // The tint is stored first and then applied, so drawables already set pick it up
        // immediately.
        this.compoundDrawablesHelper.setSupportCompoundDrawablesTintList(tint);
        this.compoundDrawablesHelper.applyCompoundDrawablesTints();
    }

    public void setSupportCompoundDrawablesTintMode(PorterDuff.Mode tintMode) {
        this.compoundDrawablesHelper.setSupportCompoundDrawablesTintMode(tintMode);
        this.compoundDrawablesHelper.applyCompoundDrawablesTints();
    }
}
