/*
 * Draws a vertical stepper: each child view is one step, with a tinted numbered or checked circle
 * icon, a text label and a connecting line drawn on the layout's own canvas. Only the child at
 * index `step` is shown and laid out, indented past the icon column; every other child is set to
 * GONE during measuring. onMeasure, onLayout and onDraw each walk the children with the same row
 * arithmetic, so their vertical offsets must stay in step. The icon bitmaps are built in
 * onViewAdded and read by onDraw. setStep, nextStep and previousStep move the current step and
 * request a new layout.
 */
package rikka.appops.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import rikka.appops.R;

public class StepperLayout extends ViewGroup {

    /**
     * Called by bindButtons once per child; the returned int is a bitmask where bit 1 stops the
     * default next-step click handler being set and bit 2 stops the previous-step one.
     */
    public interface OnStepViewAddedListener {
        int onStepViewAdded(StepperLayout stepperLayout, int index, View stepView, View nextButton, View previousButton);
    }

    /**
     * Plain margin params; the measuring, layout and drawing code casts every child's params to
     * this type to read its margins.
     */
    public static class StepLayoutParams extends MarginLayoutParams {

        public StepLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public StepLayoutParams(int width, int height) {
            super(width, height);
        }

        public StepLayoutParams(LayoutParams source) {
            super(source);
        }

        public StepLayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }

    public StepperLayout(Context context) {
        this(context, null);
    }

    public StepperLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.stepperLayoutStyle);
    }

    public StepperLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, R.style.Widget_Appops_StepperLayout);
    }

    /**
     * All three shorter constructors end here, defaulting to the stepperLayoutStyle attribute and
     * the StepperLayout widget style.
     */
    public StepperLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        context.obtainStyledAttributes(attrs, R.styleable.StepperLayout, defStyleAttr, defStyleRes).recycle();

        // Without this, onDraw would be skipped, since a ViewGroup does not draw itself by
        // default.
        setWillNotDraw(false);
        step = 0;

        // Dimensions are converted from dp to pixels once; at density 2, circleRadius is 24 px,
        // labelOffset 112 px and itemSpacing 80 px, and textSize uses scaledDensity so it follows
        // the user's font scale.
        float density = context.getResources().getDisplayMetrics().density;
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        basePadding = (int) (16 * density);
        smallPadding = (int) (8 * density);
        labelOffset = (int) (56 * density);
        itemSpacing = (int) (40 * density);
        stepOffset = basePadding;
        circleRadius = (int) (12 * density);
        lineInset = 8 * density;
        textSize = (int) (16 * scaledDensity);

        // SRC_OUT keeps the circle only where nothing was drawn yet, so createIcon ends up with a
        // disc with the digit or check shape cut out of it.
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setColor(0xFF000000);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        // Center alignment lets createIcon pass the circle's center as the x of the text.
        numberPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        numberPaint.setColor(0xFF000000);
        numberPaint.setTextSize(textSize);
        numberPaint.setTextAlign(Paint.Align.CENTER);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(0x1F000000);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(density);

        bitmaps = new ArrayList<>();
        // Theme colors with fixed fallbacks for themes that do not define them.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {
                        android.R.attr.colorAccent,
                        android.R.attr.textColorPrimary,
                        android.R.attr.textColorSecondary,
                        android.R.attr.textColorSecondaryNoDisable
                });
        int colorAccent = a.getColor(0, 0xFF4285F4);
        int textColorPrimary = a.getColor(1, 0xDF000000);
        int textColorSecondary = a.getColor(2, 0x8A000000);
        int textColorSecondaryNoDisable = a.getColor(3, 0x61000000);
        a.recycle();

        // These bitmap paints tint an icon's opaque pixels with one color through SRC_IN, so one
        // set of black icons serves done, current and pending states.
        donePaint = new Paint();
        donePaint.setColorFilter(new PorterDuffColorFilter(colorAccent, PorterDuff.Mode.SRC_IN));
        currentPaint = new Paint();
        currentPaint.setColorFilter(new PorterDuffColorFilter(textColorSecondary, PorterDuff.Mode.SRC_IN));
        pendingPaint = new Paint();
        pendingPaint.setColorFilter(new PorterDuffColorFilter(textColorSecondaryNoDisable, PorterDuff.Mode.SRC_IN));


        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColorPrimary);
        // Same size and color as textPaint but in a medium typeface, used for the current step's
        // label.
        currentTextPaint = new TextPaint(textPaint);
        currentTextPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        plainTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        plainTextPaint.setTextSize(textSize);
        plainTextPaint.setColor(textColorPrimary);
        activeTextPaint = new TextPaint(textPaint);
        activeTextPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        // Labels are indexed by child position in onDraw, one per step.
        stepLabels = new CharSequence[] {
                "购买前须知",
                "支付",
                "验证订单号",
                "完成"
        };
    }
    private OnStepViewAddedListener onStepViewAddedListener;
    private int step;
    private final int basePadding;
    private final int smallPadding;
    private final int labelOffset;
    private final int itemSpacing;
    private final int stepOffset;
    private final int circleRadius;
    private final float lineInset;
    private final int textSize;
    private final Paint clearPaint;
    private final TextPaint numberPaint;
    private final Paint linePaint;
    /**
     * Index 0 holds the check icon; index k from 1 up holds the icon showing the number k.
     */
    private List<Bitmap> bitmaps;
    private final Paint donePaint;
    private final Paint currentPaint;
    private final Paint pendingPaint;
    private final TextPaint textPaint;
    private final TextPaint currentTextPaint;
    private final TextPaint plainTextPaint;
    private final TextPaint activeTextPaint;
    private CharSequence[] stepLabels;

    /**
     * Draws either the done drawable centered (step 0) or the number, then punches it out of a
     * filled circle; the result is a square bitmap of side twice circleRadius.
     */
    private Bitmap createIcon(int step) {
        Bitmap bitmap = Bitmap.createBitmap(circleRadius * 2, circleRadius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        if (step == 0) {
            Drawable d = getContext().getDrawable(R.drawable.ic_done);
            if (d != null) {
                int left = (canvas.getWidth() - d.getIntrinsicWidth()) / 2;
                int top = (canvas.getHeight() - d.getIntrinsicHeight()) / 2;
                d.setBounds(left, top, left + d.getIntrinsicWidth(), top + d.getIntrinsicHeight());
                d.draw(canvas);
            }
        } else {
            // Subtracting half of ascent plus descent shifts the baseline so the glyphs sit
            // centered on the circle's vertical middle.
            canvas.drawText(
                    Integer.toString(step),
                    circleRadius,
                    circleRadius - ((numberPaint.descent() + numberPaint.ascent()) / 2f),
                    numberPaint);
        }

        canvas.drawCircle(circleRadius, circleRadius, circleRadius, clearPaint);
        return bitmap;
    }

    /**
     * Restricting children to StepLayoutParams keeps the casts in onMeasure, onLayout and onDraw
     * valid.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof StepLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    /**
     * Converts foreign params, keeping margins when the source already has them.
     */
    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        if (p instanceof StepLayoutParams) {
            return new StepLayoutParams((StepLayoutParams) p);
        }
        if (p instanceof MarginLayoutParams) {
            return new StepLayoutParams((MarginLayoutParams) p);
        } else {
            return new StepLayoutParams(p);
        }
    }

    public StepperLayout.OnStepViewAddedListener getOnStepViewAddedListener() {
        return onStepViewAddedListener;
    }

    /**
     * Draws the icon column, labels and connectors; the widgets of the current step are drawn by
     * the child itself.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Do nothing if there's no visibility
        if (getVisibility() != View.VISIBLE) {
            return;
        }

        final float x = getPaddingLeft() + smallPadding;
        final int width = canvas.getWidth() - getPaddingRight();
        int y = getPaddingTop() + basePadding;
        final int itemWidth = circleRadius;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            // Steps up to and including the current one use the accent tint, the next one the
            // secondary color, and later ones the faintest color.
            Paint paint = (step >= i) ?
                    donePaint :
                    (i == step + 1) ? currentPaint : pendingPaint;
            // Steps before the current one show the check icon; the rest show their 1-based
            // number, so child 2 uses bitmaps entry 3.
            canvas.drawBitmap(step > i ? bitmaps.get(0) : bitmaps.get(i + 1), x, y, paint);
            // Row height matches onLayout and onMeasure: at density 2 a non-current row advances
            // 32 + 80 = 112 px, the current row 144 px plus its child's height and margins.
            int stepHeight = textSize + ((i == step) ? stepOffset : 0);
            int contentHeight = stepHeight + itemSpacing;
            int childViewHeight = 0;
            if (step == i) {
                StepLayoutParams lp = (StepLayoutParams) child.getLayoutParams();
                childViewHeight = lp.topMargin + lp.bottomMargin + child.getHeight();
            }
            paint = (step == i) ? currentTextPaint : textPaint;
            canvas.drawText(stepLabels[i].toString(), x + labelOffset, y + textSize, paint);
            // Line
            if (i != count - 1) {
                canvas.drawLine(
                        x + circleRadius,
                        y + circleRadius * 2 + lineInset,
                        x + circleRadius,
                        y + contentHeight + childViewHeight - lineInset,
                        linePaint);
            }
            // The current child's height is added so the rows below start under its content.
            y += contentHeight + childViewHeight;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Places only the current step's child, starting at the label column and below its label; the
     * others are GONE and get no bounds.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();

        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();

        final int offset = paddingLeft + smallPadding + labelOffset;
        int childTop = paddingTop + basePadding;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            int stepHeight = textSize + (i == step ? stepOffset : 0);
            int contentHeight = stepHeight + itemSpacing;
            int childViewHeight = 0;
            if (step == i) {
                StepLayoutParams lp = (StepLayoutParams) child.getLayoutParams();
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                int childLeft = offset + lp.leftMargin;
                int top = childTop + lp.topMargin;
                childViewHeight = lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
                // Offsetting by stepHeight puts the child under its label text and the extra
                // stepOffset gap.
                child.layout(childLeft, top + stepHeight, childLeft + width,
                        top + height + stepHeight);
            }
            childTop += contentHeight + childViewHeight;
        }
    }

    /**
     * Sums the same row heights as onDraw and measures only the current step's child, whose size
     * decides the width beyond the fixed indent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int count = getChildCount();

        StepLayoutParams lp;

        int width = 0;
        int height = 0;

        int maxWidth = 0;
        int maxHeight = 0;

        int childState = 0;


        // These starting values also act as the space already used when the child is measured, so
        // it gets the width left after padding and the icon-and-label indent.
        maxWidth = getPaddingLeft() + getPaddingRight() + smallPadding + labelOffset;
        maxHeight = getPaddingTop() + getPaddingBottom() + basePadding;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == null) continue;
            int stepHeight = textSize + (i == step ? stepOffset : 0);
            int contentHeight = stepHeight + itemSpacing;
            int childViewHeight = 0;
            if (step == i) {
                // Visibility is set here so only the current step's child takes part in layout and
                // touch, and changes every time the step changes and layout runs again.
                child.setVisibility(View.VISIBLE);
                lp = (StepLayoutParams) child.getLayoutParams();
                // maxHeight at this point already holds the rows above, so the child is offered
                // only the height remaining below them.
                measureChildWithMargins(
                        child, widthMeasureSpec, maxWidth, heightMeasureSpec, maxHeight);
                width = getPaddingLeft() + getPaddingRight() + smallPadding + labelOffset
                        + child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                height = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

                childViewHeight = height;
                maxWidth = Math.max(maxWidth, width);
                childState = combineMeasuredStates(childState, child.getMeasuredState());
            } else {
                child.setVisibility(View.GONE);
            }
            maxHeight += contentHeight + childViewHeight;
        }

        // Child states are merged so a parent sees when the child was measured too small.
        setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
                resolveSizeAndState(maxHeight, heightMeasureSpec, childState));
    }

    /**
     * Keeps one more icon than there are children: the check icon at index 0 plus numbers 1 to the
     * child count.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (bitmaps.size() == 0) {
            bitmaps.add(createIcon(0));
        }
        // Adding the first child makes the list empty, so the check icon is added first; then i
        // runs from 1 to 1, adding icon 1, giving two entries.
        for (int i = bitmaps.size(), count = getChildCount(); i <= count; i++) {
            bitmaps.add(createIcon(i));
        }
    }

    public void setOnStepViewAddedListener(StepperLayout.OnStepViewAddedListener onStepViewAddedListener) {
        this.onStepViewAddedListener = onStepViewAddedListener;
    }

    /**
     * Clamps to the range from 0 to the last child index; with no children the minimum of -1 and 0
     * leaves the step at -1.
     */
    public void setStep(int step) {
        this.step = step;
        this.step = Math.max(0, this.step);
        this.step = Math.min(getChildCount() - 1, this.step);
        requestLayout();
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    /**
     * @return a new set of layout parameters with a default size.
     * Override this method if you need different default values for the layout parameters of
     * your subclass.
     */
    protected StepLayoutParams createDefaultLayoutParams() {
        return new StepLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns a new set of layout parameters based on the supplied attributes set.
     *
     * @param attrs the attributes to build the layout parameters from
     * @return an instance of {@link StepLayoutParams}
     */
    public StepLayoutParams createLayoutParams(AttributeSet attrs) {
        return new StepLayoutParams(getContext(), attrs);
    }

    /**
     * Must be called after the children exist; it offers each child's next and previous buttons to
     * the listener, then sets the default handlers unless the returned bits ask to skip them.
     */
    public void bindButtons() {

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            View nextButton = child.findViewById(R.id.button_next);
            View previousButton = child.findViewById(R.id.button_previous);
            View doneButton = child.findViewById(R.id.button_done);

            int result = 0;
            if (onStepViewAddedListener != null) {
                result = onStepViewAddedListener.onStepViewAdded(this, indexOfChild(child), child, nextButton, previousButton);
            }

            // A result of 3 skips both handlers, 1 only the next one, 2 only the previous one.
            if (nextButton != null && (result & 1) == 0) {
                nextButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nextStep();
                    }
                });
            }
            if (previousButton != null && (result & 2) == 0) {
                previousButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        previousStep();
                    }
                });
            }
        }
    }

    /**
     * At the last step the clamp in setStep keeps the step unchanged, though a layout is still
     * requested.
     */
    public void nextStep() {
        setStep(step + 1);
    }

    /**
     * At step 0 the clamp keeps the step at 0.
     */
    public void previousStep() {
        setStep(step - 1);
    }
}
