/*
 * Builds and manages the start area of a TextInputLayout: a horizontal row holding a checkable
 * start icon followed by a prefix text view, configured once from the layout's styled attributes.
 * Visibility flows one way. setStartIconDrawable decides whether the icon shows.
 * setStartIconVisible then refreshes the prefix padding and calls updatePrefixVisibility. That
 * method hides the whole row when neither child is visible and then calls back into the layout.
 * The prefix padding follows the layout's edit text and is recomputed after every measure.
 */
package rikka.appops;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.WeakHashMap;

@SuppressLint("ViewConstructor")
public final class TextInputStartView extends LinearLayout {

    public final TextInputLayout textInputLayout;

    public final OverlayView prefixTextView;

    public final CheckableImageButton startIconView;

    /**
     * Null when the styled text is empty; a null value keeps the prefix view hidden.
     */
    public CharSequence prefixText;

    public boolean prefixHidden;

    public ColorStateList startIconTintList;

    public int startIconMinSize;

    public ImageView.ScaleType startIconScaleType;

    public PorterDuff.Mode startIconTintMode;

    public OnLongClickListener startIconLongClickListener;

    public TextInputStartView(TextInputLayout textInputLayout,
                              AttributeReader tintTypedArray) {
        super(textInputLayout.getContext());
        this.textInputLayout = textInputLayout;

        setVisibility(GONE);
        setOrientation(HORIZONTAL);
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT, Gravity.START));

        // attachToRoot is false, so the icon gets this row's layout params type without being
        // added yet; addView near the end adds it.
        CheckableImageButton startIconView = (CheckableImageButton)
                LayoutInflater.from(getContext())
                        .inflate(MaterialLayouts.design_text_input_start_icon,
                                this, false);
        this.startIconView = startIconView;
        OverlayView startTextView = new OverlayView(getContext(), null);
        this.prefixTextView = startTextView;

        if (ThemeResources.isLargeFontScale(getContext())) {
            MarginHelper.setMarginStart((ViewGroup.MarginLayoutParams)
                    startIconView.getLayoutParams(), 0);
        }

        OnLongClickListener startIconOnLongClickListener = startIconLongClickListener;
        // Both click and long-click listeners are cleared, and after each change CompoundIconUtils
        // refreshes whether the icon is clickable, so the icon starts without handlers.
        startIconView.setOnClickListener(null);

        CompoundIconUtils.updateIconClickable(startIconView, startIconOnLongClickListener);

        startIconLongClickListener = null;
        startIconView.setOnLongClickListener(null);

        CompoundIconUtils.updateIconClickable(startIconView, null);

        // Tint list and tint mode are read before the drawable, because setStartIconDrawable
        // applies them to the icon as soon as a drawable is set.
        int dimensionPixelSize = MaterialStyleables.TextInputLayout_startIconTint;
        if (tintTypedArray.hasValue(dimensionPixelSize)) {
            this.startIconTintList =
                    ThemeResources.getColorStateList(getContext(), tintTypedArray, dimensionPixelSize);
        }

        dimensionPixelSize = MaterialStyleables.TextInputLayout_startIconTintMode;
        if (tintTypedArray.hasValue(dimensionPixelSize)) {
            this.startIconTintMode =
                    ViewTools.parseTintMode(tintTypedArray.getInt(dimensionPixelSize, -1), null);
        }

        dimensionPixelSize = MaterialStyleables.TextInputLayout_startIconDrawable;
        if (tintTypedArray.hasValue(dimensionPixelSize)) {
            // Setting a drawable also shows the icon, and through setStartIconVisible refreshes
            // the padding and the row's visibility.
            setStartIconDrawable(tintTypedArray.getDrawable(dimensionPixelSize));

            // Content description and checkable are read only when a drawable attribute exists;
            // without a drawable the icon stays hidden anyway.
            dimensionPixelSize = MaterialStyleables.TextInputLayout_startIconContentDescription;
            if (tintTypedArray.hasValue(dimensionPixelSize)) {

                CharSequence contentDesc = tintTypedArray.getText(dimensionPixelSize);
                CharSequence contentDescription = startIconView.getContentDescription();
                if (contentDescription != contentDesc) {
                    startIconView.setContentDescription(contentDesc);
                }
            }

            boolean checked =
                    tintTypedArray.getBoolean(MaterialStyleables.TextInputLayout_startIconCheckable,
                            true);
            startIconView.setCheckable(checked);
        }

        // Falls back to the material minimum touch target size when the attribute is absent.
        dimensionPixelSize = tintTypedArray.getDimensionPixelSize(MaterialStyleables.TextInputLayout_startIconMinSize,
                getResources().getDimensionPixelSize(MaterialDimens.mtrl_min_touch_target_size));

        // A negative size from the attribute is rejected here, before it can become the icon's
        // minimum width and height.
        if (dimensionPixelSize < 0) {
            throw new IllegalArgumentException("startIconSize cannot be less than 0");
        }

        if (dimensionPixelSize != this.startIconMinSize) {
            this.startIconMinSize = dimensionPixelSize;
            startIconView.setMinimumWidth(dimensionPixelSize);
            startIconView.setMinimumHeight(dimensionPixelSize);
        }

        dimensionPixelSize = MaterialStyleables.TextInputLayout_startIconScaleType;
        if (tintTypedArray.hasValue(dimensionPixelSize)) {
            ImageView.ScaleType scaleType = CompoundIconUtils.convertScaleType(tintTypedArray.getInt
                    (dimensionPixelSize, -1));
            this.startIconScaleType = scaleType;
            startIconView.setScaleType(scaleType);
        }

        // The prefix view starts GONE; updatePrefixVisibility below sets its final state from
        // prefixText and prefixHidden.
        startTextView.setVisibility(GONE);
        startTextView.setId(MaterialIds.textinput_prefix_text);
        android.widget.LinearLayout.LayoutParams prefixTextViewLayoutParams =
                new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        startTextView.setLayoutParams(prefixTextViewLayoutParams);

        WeakHashMap<View, PropertyAnimatorHandle> animatorMap = ViewSupport.viewAnimators;
        // Live region 1 is the polite mode, so accessibility services announce changes to the
        // prefix text without interrupting other speech.
        ViewSupport.AccessibilityApi.setAccessibilityLiveRegion(startTextView, 1);

        startTextView.setTextAppearance(tintTypedArray.
                getResourceId(MaterialStyleables.TextInputLayout_prefixTextAppearance, 0));

        dimensionPixelSize = MaterialStyleables.TextInputLayout_prefixTextColor;
        if (tintTypedArray.hasValue(dimensionPixelSize)) {
            startTextView.setTextColor(tintTypedArray.getColorStateList(dimensionPixelSize));
        }

        CharSequence prefixText = tintTypedArray.getText(MaterialStyleables.TextInputLayout_prefixText);

        // Empty text is stored as null so updatePrefixVisibility treats it as no prefix, while the
        // view itself still receives the raw text.
        this.prefixText = TextUtils.isEmpty(prefixText) ? null : prefixText;

        startTextView.setText(prefixText);
        updatePrefixVisibility();
        // The icon is added before the prefix, so in this horizontal row the icon sits at the
        // start and the prefix follows it.
        addView(startIconView);
        addView(prefixTextView);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Padding is recomputed after every measure, so the prefix tracks the edit text's current
        // compound padding.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updatePrefixPadding();
    }

    /**
     * Works out prefix visibility from prefixText and prefixHidden, then shows the row when either
     * the icon or the prefix is visible. For example, with the icon GONE and prefixText null, the
     * whole row becomes GONE. It ends by calling 屠杀所有乌龟 on the layout.
     */
    public final void updatePrefixVisibility() {

        int i;

        if (this.prefixText == null || this.prefixHidden) {
            i = View.GONE;

        } else {
            i = View.VISIBLE;

        }

        int i2;
        if (startIconView.getVisibility() == View.VISIBLE || i == View.VISIBLE) {
            i2 = View.VISIBLE;
        } else {
            i2 = View.GONE;
        }
        setVisibility((i2 != View.VISIBLE) ? View.GONE : View.VISIBLE);
        prefixTextView.setVisibility(i);
        textInputLayout.屠杀所有乌龟();
    }

    /**
     * Does nothing when the icon is already in the requested state. Otherwise it switches the icon
     * between VISIBLE and GONE, then refreshes the padding before the row's visibility.
     */
    public final void setStartIconVisible(boolean isVisible) {
        CheckableImageButton startIconView = this.startIconView;

        if (startIconView.getVisibility() == View.VISIBLE != isVisible) {
            int i;
            if (isVisible) {
                i = View.VISIBLE;
            } else {
                i = View.GONE;
            }
            startIconView.setVisibility(i);

            updatePrefixPadding();

            updatePrefixVisibility();
        }

    }

    /**
     * Returns early while the layout's edit text field 摸鱼儿 is null. Start padding copies the edit
     * text's start padding when there is no icon, and is 0 when the icon sits before the prefix.
     * Top and bottom copy the edit text's compound padding, so the prefix uses the same vertical
     * insets as the input. End padding is the fixed gap between the prefix and the input text.
     */
    public final void updatePrefixPadding() {

        TextView editText = textInputLayout.摸鱼儿;

        if (editText == null) {
            return;
        }
        int paddingStart;

        boolean hasStartIcon = (startIconView.getVisibility() == View.VISIBLE);

        if (!hasStartIcon) {

            WeakHashMap<View, PropertyAnimatorHandle> animatorMap = ViewSupport.viewAnimators;
            paddingStart = ViewSupport.RelativePaddingApi.getPaddingStart(editText);
        } else {
            paddingStart = 0;
        }

        int paddingTop = editText.getCompoundPaddingTop();

        int paddingEnd = getContext().getResources().getDimensionPixelSize(MaterialDimens
                .material_input_text_to_prefix_suffix_padding);

        int paddingBottom = editText.getCompoundPaddingBottom();

        WeakHashMap<View, PropertyAnimatorHandle> animatorMap = ViewSupport.viewAnimators;
        ViewSupport.RelativePaddingApi.setPaddingRelative(prefixTextView, paddingStart, paddingTop, paddingEnd, paddingBottom);
    }

    /**
     * A non-null drawable gets the stored tint list and mode and makes the icon visible; its
     * drawable state is then refreshed against the tint list. Null hides the icon, clears both
     * listeners and removes any content description, so a later drawable starts with none of them.
     */
    public final void setStartIconDrawable(Drawable startIcon) {
        CheckableImageButton startIconView = this.startIconView;
        startIconView.setImageDrawable(startIcon);
        if (startIcon != null) {
            ColorStateList colorStateList = startIconTintList;
            PorterDuff.Mode mode = startIconTintMode;

            TextInputLayout textInputLayout = this.textInputLayout;
            CompoundIconUtils.applyIconTint(textInputLayout, startIconView, colorStateList, mode);

            setStartIconVisible(true);

            CompoundIconUtils.refreshIconDrawableState(textInputLayout, startIconView,
                    startIconTintList);
        } else {
            setStartIconVisible(false);

            OnLongClickListener startIconLongClickListener = this.startIconLongClickListener;
            startIconView.setOnClickListener(null);

            CompoundIconUtils.updateIconClickable(startIconView, startIconLongClickListener);

            this.startIconLongClickListener = null;
            startIconView.setOnLongClickListener(null);

            CompoundIconUtils.updateIconClickable(startIconView, this.startIconLongClickListener);

            if (startIconView.getContentDescription() != null) {
                startIconView.setContentDescription(null);
            }
        }
    }
}
