/*
 * Builds an AppCompat alert dialog styled from material dialog attributes. The constructor
 * resolves an optional theme overlay, reads the background insets (mirrored for right-to-left
 * layouts), the surface colour and, on API 28 and later, the platform dialog corner radius into
 * one shape drawable. 点燃尾巴 takes the dialog from the superclass, copies the decor view's elevation
 * onto that drawable, installs it as an inset window background and attaches an inset-aware touch
 * listener. The other overrides delegate and return this, and the extra setters either forward to
 * them or write builder fields in P directly.
 */
package rikka.appops;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import java.util.WeakHashMap;

public final class MaterialAlertDialogBuilderCompat extends AlertDialog.Builder {

    /**
     * Default style attribute and style used both for reading MaterialAlertDialog attributes and
     * for building the theme overlay and shape drawable.
     */
    public static final int alertDialogStyleAttr = MaterialAttr.alertDialogStyle;

    public static final int materialAlertDialogStyle = MaterialStyle.MaterialAlertDialog_MaterialComponents;

    public static final int materialAlertDialogThemeAttr = MaterialAttr.materialAlertDialogTheme;

    /**
     * Built once in the constructor and reused by every dialog this builder creates.
     */
    public final ShapeBackgroundDrawable backgroundDrawable;

    /**
     * Stored in absolute left/top/right/bottom order after any right-to-left mirroring, so it can
     * go straight into InsetDrawable.
     */
    public final Rect backgroundInsets;

    /**
     * Overrides like this one call the superclass and return this, so chained calls keep using
     * this builder.
     */
    @Override
    public final AlertDialog.Builder 表以为酱就赢啦(int resId) {
        super.表以为酱就赢啦(resId);
        return this;
    }

    @Override
    public final AlertDialog.Builder 右舷鱼雷接近(int textId, DialogInterface.OnClickListener listener) {
        super.右舷鱼雷接近(textId, listener);
        return this;
    }

    @Override
    public final AlertDialog.Builder 乌龟(int textId, DialogInterface.OnClickListener listener) {
        super.乌龟(textId, listener);
        return this;
    }

    public MaterialAlertDialogBuilderCompat(Context context) {
        // Both helpers resolve the same theme attribute on the caller's context; the superclass
        // gets the wrapped context plus the overlay theme id, or 0 when none resolves.
        super(createThemedContext(context), getOverridingThemeResId(context));
        // Later lookups use the context stored in P rather than the raw argument, so they see the
        // theme overlay.
        Context context2 = P.mContext;
        Resources.Theme theme = context2.getTheme();

        TypedArray typedArray = StyledAttrs.obtain(context2, null, MaterialStyleable.MaterialAlertDialog, alertDialogStyleAttr, materialAlertDialogStyle);

        // Each inset uses the styled attribute when present and falls back to the library's
        // default dimension.
        int backgroundInsetStart = typedArray.getDimensionPixelSize(MaterialStyleable.MaterialAlertDialog_backgroundInsetStart, context2.getResources().getDimensionPixelSize(MaterialDimen.mtrl_alert_dialog_background_inset_start));
        int backgroundInsetTop = typedArray.getDimensionPixelSize(MaterialStyleable.MaterialAlertDialog_backgroundInsetTop, context2.getResources().getDimensionPixelSize(MaterialDimen.mtrl_alert_dialog_background_inset_top));
        int backgroundInsetEnd = typedArray.getDimensionPixelSize(MaterialStyleable.MaterialAlertDialog_backgroundInsetEnd, context2.getResources().getDimensionPixelSize(MaterialDimen.mtrl_alert_dialog_background_inset_end));
        int backgroundInsetBottom = typedArray.getDimensionPixelSize(MaterialStyleable.MaterialAlertDialog_backgroundInsetBottom, context2.getResources().getDimensionPixelSize(MaterialDimen.mtrl_alert_dialog_background_inset_bottom));
        // The TypedArray must be recycled once all four insets are read.
        typedArray.recycle();
        // Layout direction 1 is right-to-left; there start maps to right, so start 24 and end 16
        // give left 16 and right 24.
        boolean isLanguageRtl = context2.getResources().getConfiguration().getLayoutDirection() == 1;
        if (isLanguageRtl) {
            backgroundInsets = new Rect(backgroundInsetEnd, backgroundInsetTop, backgroundInsetStart, backgroundInsetBottom);
        } else {
            backgroundInsets = new Rect(backgroundInsetStart, backgroundInsetTop, backgroundInsetEnd, backgroundInsetBottom);
        }

        String className = MaterialAlertDialogBuilderCompat.class.getCanonicalName();
        TypedValue materialColorSurface = AttrResolver.resolveOrThrow(MaterialAttr.colorSurface,
                context2, className);

        int color;
        // A non-zero resourceId means colorSurface points at a colour resource to load; otherwise
        // data already holds the literal colour.
        if (materialColorSurface.resourceId != 0) {
            Object lock = ContextColors.lock;
            color = ContextColors.Impl.getColor(context2, materialColorSurface.resourceId);
        } else {
            color = materialColorSurface.data;
        }
        ShapeBackgroundDrawable materialShapeDrawable = new ShapeBackgroundDrawable(context2, null, alertDialogStyleAttr, materialAlertDialogStyle);
        // The elevation overlay is set up before the fill colour, which uses the resolved surface
        // colour.
        materialShapeDrawable.initElevationOverlay(context2);
        materialShapeDrawable.setFillColor(ColorStateList.valueOf(color));
        // android.R.attr.dialogCornerRadius exists only from API 28, so older devices keep the
        // drawable's own shape.
        if (Build.VERSION.SDK_INT >= 28) {
            TypedValue dialogCornerRadius = new TypedValue();
            theme.resolveAttribute(android.R.attr.dialogCornerRadius, dialogCornerRadius, true);
            float dialogCornerRadiusValue = dialogCornerRadius.getDimension(P.mContext.getResources().getDisplayMetrics());
            // The radius is applied only when the attribute resolves to a dimension of zero or
            // more; any other type leaves the corners unchanged.
            if (dialogCornerRadius.type == TypedValue.TYPE_DIMENSION && dialogCornerRadiusValue >= 0) {
                materialShapeDrawable.setShapeAppearanceModel(materialShapeDrawable.drawableState.shapeModel.withCornerSize(dialogCornerRadiusValue));
            }
        }

        backgroundDrawable = materialShapeDrawable;
    }

    // Wraps the context with the dialog theme overlay, if one is set.
    private static Context createThemedContext(Context context) {
        // A missing attribute gives theme id 0, which skips the extra ThemedContext wrapper.
        TypedValue themeValue = AttrResolver.resolve(context, materialAlertDialogThemeAttr);
        int themeResId = themeValue == null ? 0 : themeValue.data;
        // The style overlay is always applied; the dialog theme is layered on top only when one
        // resolved.
        Context themedContext = ThemeOverlays.wrap(context, null, alertDialogStyleAttr, materialAlertDialogStyle);
        return themeResId != 0 ? new ThemedContext(themedContext, themeResId) : themedContext;
    }

    private static int getOverridingThemeResId(Context context) {
        TypedValue themeValue = AttrResolver.resolve(context, materialAlertDialogThemeAttr);
        return themeValue == null ? 0 : themeValue.data;
    }

    @Override
    public final void 没收桌子(CharSequence[] items, boolean[] checkedItems, MultiChoiceListener listener) {
        super.没收桌子(items, checkedItems, listener);
    }

    @Override
    public final AlertDialog.Builder 摸鱼儿(String text, DialogInterface.OnClickListener listener) {
        super.摸鱼儿(text, listener);
        return this;
    }

    @Override
    public final AlertDialog.Builder 捏尾巴(int textId, DialogInterface.OnClickListener listener) {
        super.捏尾巴(textId, listener);
        return this;
    }

    @Override
    public final void 尾巴捏捏(int resId) {
        super.尾巴捏捏(resId);
    }

    public final void setNeutralButtonRes(int textId, DialogInterface.OnClickListener listener) {
        super.乌龟(textId, listener);
    }

    @Override
    public final void 好耶(CharSequence text, DialogInterface.OnClickListener listener) {
        super.好耶(text, listener);
    }

    /**
     * Uses the platform cancel string as the text for the 右舷鱼雷接近 button.
     */
    public final void setCancelButton(DialogInterface.OnClickListener listener) {
        super.右舷鱼雷接近(android.R.string.cancel, listener);
    }

    public final void setTitleId(int resId) {
        super.表以为酱就赢啦(resId);
    }

    public final void setDoNotSkipButton(DoNotSkipClickListener listener) {
        super.捏尾巴(R.string.include_system_app_button_dialog_do_not_skip, listener);
    }

    /**
     * Writes the text and listener straight into P instead of going through a superclass setter.
     */
    public final void setDefaultButton(CharSequence text, DialogInterface.OnClickListener listener) {
        P.炸毁乌龟屋 = text;
        P.表以为酱就赢啦 = listener;
    }

    /**
     * Besides storing the view, 咚咚咚咚咚 in P is reset to 0.
     */
    public final void setCustomView(View view) {
        P.呜呜呜 = view;
        P.咚咚咚咚咚 = 0;
    }

    public final void setMessageRes(int resId) {
        super.尾巴捏捏(resId);
    }

    @Override
    public final void 炸毁乌龟屋(CharSequence[] items, int checkedItem, SingleChoiceListener listener) {
        super.炸毁乌龟屋(items, checkedItem, listener);
    }

    @Override
    public final AlertDialog 点燃尾巴() {
        AlertDialog dialog = super.点燃尾巴();
        Window window = dialog.getWindow();
        View dialogDecorView = window.getDecorView();
        ShapeBackgroundDrawable localBackground = backgroundDrawable;
        // The instanceof test fails only when the field is null, so elevation is copied whenever a
        // drawable exists.
        if (localBackground instanceof ShapeBackgroundDrawable) {
            WeakHashMap<View, PropertyAnimator> weakHashMap = ViewTags.animatorMap;
            // Reads the decor view's elevation so the drawable's elevation matches the window it
            // backs.
            float cardElevation = ViewTags.Impl.getElevation(dialogDecorView);

            localBackground.setElevation(cardElevation);
        }

        // Wraps the shared drawable so the painted background sits inside the window by
        // backgroundInsets, e.g. 24 px in from the left when left is 24.
        InsetDrawable insetDrawable =
                new InsetDrawable(
                        localBackground,
                        backgroundInsets.left,
                        backgroundInsets.top,
                        backgroundInsets.right,
                        backgroundInsets.bottom);
        window.setBackgroundDrawable(insetDrawable);

        // The listener receives the dialog and the same insets used for the background.
        dialogDecorView.setOnTouchListener(
                new InsetAwareTouchListener(dialog, backgroundInsets));
        return dialog;
    }
}
