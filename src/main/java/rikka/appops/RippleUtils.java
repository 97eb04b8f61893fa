package rikka.appops;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;

/**
 * A rounded background in the given colours with a touch ripple over it.
 */
public final class RippleUtils {

    /**
     * @param rippleColor the ripple's colour, the theme's colorControlHighlight when null
     * @param rippleAlpha the ripple colour's alpha (0-255) when rippleColor is given
     */
    public static RippleDrawable createRipple(Context context, ColorStateList background, float radius,
            ColorStateList rippleColor, int rippleAlpha) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(radius);
        shape.setColor(background);
        ColorStateList ripple;
        if (rippleColor != null) {
            ripple = rippleColor.withAlpha(rippleAlpha);
        } else {
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorControlHighlight});
            ripple = a.getColorStateList(0);
            a.recycle();
            if (ripple == null) {
                ripple = ColorStateList.valueOf(0x1f000000);
            }
        }
        GradientDrawable mask = new GradientDrawable();
        mask.setCornerRadius(radius);
        mask.setColor(0xff000000);
        return new RippleDrawable(ripple, shape, mask);
    }
}
