/*
 * Maps drawable resource ids to the ColorStateList they should be tinted with, and builds the
 * lists and drawables that mapping needs. getTintList tests a fixed series of single ids and id
 * groups in order and returns the first match, or null when the id has none. Button backgrounds
 * get a four-state list from createColorStateList, and the switch thumb list is built from theme
 * attributes. The static helpers put a color filter on a mutated drawable and build a three-layer
 * star drawable for rating bars.
 */
package rikka.appops;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public final class TintTable implements DrawableManager.DrawableInflateHook {

    /**
     * ColorStateList returns the color of the first spec a view's state matches, so the order
     * disabled, pressed, focused, default matters. A view that is both disabled and pressed gets
     * colorButtonNormal, because the disabled spec is checked first.
     */
    public static ColorStateList createColorStateList(Context context, int color) {
        int[][] states = new int[4][];
        int[] colors = new int[4];
        int colorControlHighlight = ColorResolver.resolveThemeColor(context, ThemeColorAttrs.colorControlHighlight);
        int colorButtonNormal = ColorResolver.resolveColor(context, ThemeColorAttrs.colorButtonNormal);

        states[0] = ColorResolver.DISABLED_STATE;
        colors[0] = colorButtonNormal;
        states[1] = ColorResolver.PRESSED_STATE;
        // Pressed and focused share one color, the highlight attribute combined with the base
        // color through ColorMath.modulateAlpha.
        colors[1] = ColorMath.modulateAlpha(colorControlHighlight, color);
        states[2] = ColorResolver.FOCUSED_STATE;
        colors[2] = ColorMath.modulateAlpha(colorControlHighlight, color);
        states[3] = ColorResolver.DEFAULT_STATE;
        colors[3] = color;

        return new ColorStateList(states, colors);
    }

    public static void tintDrawableWithMode(Drawable d, int color, PorterDuff.Mode mode) {
        final int[] state = StateSets.STATE_SET;
        // mutate() lets the filter land on this drawable's own state instead of state it may share
        // with other drawables loaded from the same resource.
        d = d.mutate();

        // A null mode falls back to TintManager.DEFAULT_TINT_MODE, which is SRC_IN.
        if (mode == null) {
            mode = TintManager.DEFAULT_TINT_MODE;
        }

        d.setColorFilter(TintManager.getColorFilter(color, mode));
    }

    /**
     * defaultSize is a dimension resource id converted to pixels. Each star image is reused as-is
     * only when it is already a bitmap of exactly starSize by starSize. Otherwise it is drawn into
     * a new ARGB_8888 bitmap of that size; for example, a 48x48 star with starSize 16 is redrawn
     * at 16x16.
     */
    public static LayerDrawable createRatingDrawable(DrawableManager manager, Context context, int defaultSize) {
        int starSize = context.getResources().getDimensionPixelSize(defaultSize);
        Drawable starP = manager.getDrawable(context, DrawableIds.abc_star_black_48dp);
        Drawable starH = manager.getDrawable(context, DrawableIds.abc_star_half_black_48dp);

        BitmapDrawable star, progress, secondaryProgress;
        if (starP instanceof BitmapDrawable && starP.getIntrinsicWidth() == starSize
                && starP.getIntrinsicHeight() == starSize) {
            star = (BitmapDrawable) starP;
            // progress gets its own BitmapDrawable over the same bitmap, so the tile mode set on
            // it below does not change the background star.
            progress = new BitmapDrawable(star.getBitmap());
        } else {
            Bitmap bitmap = Bitmap.createBitmap(starSize, starSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            starP.setBounds(0, 0, starSize, starSize);
            starP.draw(canvas);
            star = new BitmapDrawable(bitmap);
            // Two separate drawables over one bitmap, for the same reason: only progress should
            // repeat.
            progress = new BitmapDrawable(bitmap);
        }

        // Repeating along x lets a progress layer wider than one star show a row of stars.
        progress.setTileModeX(Shader.TileMode.REPEAT);

        if (starH instanceof BitmapDrawable && starH.getIntrinsicWidth() == starSize
                && starH.getIntrinsicHeight() == starSize) {
            secondaryProgress = (BitmapDrawable) starH;
        } else {
            Bitmap bitmap = Bitmap.createBitmap(starSize, starSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            starH.setBounds(0, 0, starSize, starSize);
            starH.draw(canvas);
            secondaryProgress = new BitmapDrawable(bitmap);
        }

        // Layers draw bottom to top as background, secondary progress, progress; the standard
        // android ids let a progress bar find each layer.
        LayerDrawable result = new LayerDrawable(new Drawable[]{star, secondaryProgress, progress});
        result.setId(0, android.R.id.background);
        result.setId(1, android.R.id.secondaryProgress);
        result.setId(2, android.R.id.progress);

        return result;
    }

    public final int[] textFieldIds = new int[]{
            DrawableIds.abc_textfield_search_default_mtrl_alpha,
            DrawableIds.abc_textfield_default_mtrl_alpha,
            DrawableIds.abc_ab_share_pack_mtrl_alpha
    };

    /**
     * Drawables in this group are tinted with the theme's colorControlNormal list.
     */
    public final int[] buttonIds = new int[]{
            DrawableIds.abc_ic_commit_search_api_mtrl_alpha,
            DrawableIds.abc_seekbar_tick_mark_material,
            DrawableIds.abc_ic_menu_share_mtrl_alpha,
            DrawableIds.abc_ic_menu_copy_mtrl_am_alpha,
            DrawableIds.abc_ic_menu_cut_mtrl_alpha,
            DrawableIds.abc_ic_menu_selectall_mtrl_alpha,
            DrawableIds.abc_ic_menu_paste_mtrl_am_alpha
    };

    public final int[] colorControlIds = new int[]{
            DrawableIds.abc_textfield_activated_mtrl_alpha,
            DrawableIds.abc_textfield_search_activated_mtrl_alpha,
            DrawableIds.abc_cab_background_top_mtrl_alpha,
            DrawableIds.abc_text_cursor_material,
            DrawableIds.abc_text_select_handle_left_mtrl,
            DrawableIds.abc_text_select_handle_middle_mtrl,
            DrawableIds.abc_text_select_handle_right_mtrl
    };

    public final int[] popupIds = new int[]{
            DrawableIds.abc_popup_background_mtrl_mult,
            DrawableIds.abc_cab_background_internal_bg,
            DrawableIds.abc_menu_hardkey_panel_mtrl_mult
    };

    /**
     * Drawables in this group get the abc_tint_default list.
     */
    public final int[] tabIds = new int[]{
            DrawableIds.abc_tab_indicator_material,
            DrawableIds.abc_textfield_search_material
    };

    /**
     * Check box and radio drawables, static and animated, share the abc_tint_btn_checkable list.
     */
    public final int[] checkableIds = new int[]{
            DrawableIds.abc_btn_check_material,
            DrawableIds.abc_btn_radio_material,
            DrawableIds.abc_btn_check_material_anim,
            DrawableIds.abc_btn_radio_material_anim
    };

    /**
     * Linear scan over the group; an empty array yields false.
     */
    public static boolean containsId(int id, int[] list) {
        for (int i : list) {
            if (i == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ids are tested in a fixed order and the first match wins, so an id present in two groups
     * gets the earlier branch's list. An id that matches no branch returns null, meaning this
     * table has no tint for it.
     */
    public final ColorStateList getTintList(Context context, int id) {
        if (id == DrawableIds.abc_edit_text_material) {
            return IconProvider.getColorStateList(context, TintColorRes.abc_tint_edittext);
        } else if (id == DrawableIds.abc_switch_track_mtrl_alpha) {
            return IconProvider.getColorStateList(context, TintColorRes.abc_tint_switch_track);
        } else if (id == DrawableIds.abc_switch_thumb_material) {
            // Three specs in the order disabled, checked, default; because the first matching spec
            // wins, a thumb that is both disabled and checked shows the disabled color.
            final int[][] states = new int[3][];
            final int[] colors = new int[3];
            int thumbColor = ThemeColorAttrs.colorSwitchThumbNormal;

            final ColorStateList thumbColors = ColorResolver.resolveColorStateList(
                    context, thumbColor);

            // isStateful tells a real state list from a single color; if resolving the attribute
            // gives null, the else branch is taken.
            if (thumbColors != null && thumbColors.isStateful()) {
                // If colorSwitchThumbNormal is a valid ColorStateList, extract the
                // default and disabled colors from it

                // Disabled state
                states[0] = ColorResolver.DISABLED_STATE;
                colors[0] = thumbColors.getColorForState(states[0], 0);

                // Checked state
                states[1] = ColorResolver.CHECKED_STATE;
                colors[1] = ColorResolver.resolveThemeColor(context, ThemeColorAttrs.colorControlActivated);

                // Default enabled state
                states[2] = ColorResolver.DEFAULT_STATE;
                colors[2] = thumbColors.getDefaultColor();
            } else {
                // Else, use the colorSwitchThumbNormal color as-is and calculate the
                // disabled color

                // Disabled state
                states[0] = ColorResolver.DISABLED_STATE;
                // The disabled color comes from resolveColor and the default from
                // resolveThemeColor, both for the same attribute.
                colors[0] = ColorResolver.resolveColor(context, thumbColor);

                // Checked state
                states[1] = ColorResolver.CHECKED_STATE;
                colors[1] = ColorResolver.resolveThemeColor(context, ThemeColorAttrs.colorControlActivated);

                // Default enabled state
                states[2] = ColorResolver.DEFAULT_STATE;
                colors[2] = ColorResolver.resolveThemeColor(context, thumbColor);
            }

            return new ColorStateList(states, colors);
        } else if (id == DrawableIds.abc_btn_default_mtrl_shape) {
            return createColorStateList(context,
                    ColorResolver.resolveThemeColor(context, ThemeColorAttrs.colorButtonNormal));
        } else if (id == DrawableIds.abc_btn_borderless_material) {
            // Borderless buttons pass Color.TRANSPARENT as the base, so their default-state entry
            // is fully transparent.
            return createColorStateList(context, Color.TRANSPARENT);
        } else if (id == DrawableIds.abc_btn_colored_material) {
            return createColorStateList(context,
                    ColorResolver.resolveThemeColor(context, ThemeColorAttrs.colorAccent));
        } else if (id == DrawableIds.abc_spinner_mtrl_am_alpha ||
                id == DrawableIds.abc_spinner_textfield_background_material) {
            return IconProvider.getColorStateList(context,
                    TintColorRes.abc_tint_spinner);
        } else if (containsId(id, buttonIds)) {
            return ColorResolver.resolveColorStateList(context,
                    ThemeColorAttrs.colorControlNormal);
        } else if (containsId(id, tabIds)) {
            return IconProvider.getColorStateList(context,
                    TintColorRes.abc_tint_default);
        } else if (containsId(id, checkableIds)) {
            return IconProvider.getColorStateList(context,
                    TintColorRes.abc_tint_btn_checkable);
        } else if (id == DrawableIds.abc_seekbar_thumb_material) {
            return IconProvider.getColorStateList(context,
                    TintColorRes.abc_tint_seek_thumb);
        }

        // Reached only when no branch above matched the id.
        return null;
    }
}
