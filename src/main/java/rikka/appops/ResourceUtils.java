package rikka.appops;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Each loader first resolves an attribute's resource ID through a helper and falls back to the
 * attribute source's own lookup when the attribute is absent, its ID is 0, or the helper returns
 * null. isLargeFontScale compares the configured font scale with a fixed threshold.
 */
public final class ResourceUtils {

    public static boolean isLargeFontScale(Context context) {
        // The threshold is inclusive: a scale of 1.3 counts as large, and 1.15 does not.
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    public static ColorStateList getColorStateList(Context context, AttributeReader reader, int i) {
        if (reader.hasValue(i)) {
            int resourceId = reader.getResourceId(i, 0);

            // An ID of 0 means the attribute holds no resource reference, e.g. a literal color, so
            // the reader's own value is used.
            if (resourceId != 0) {
                ColorStateList colorList = IconProvider.getColorList(context, resourceId);

                if (colorList != null) return colorList;
            }
        }

        return reader.getColorStateList(i);
    }

    public static Drawable getDrawableFromAttr(int i, Context context, TypedArray typedArray) {
        if (typedArray.hasValue(i)) {
            int resourceId = typedArray.getResourceId(i, 0);

            if (resourceId != 0) {
                // If the helper returns null, the typed array's drawable is used instead.
                Drawable drawable = ArrayUtils.getDrawable(context, resourceId);

                if (drawable != null) {
                    return drawable;
                }
            }
        }

        return typedArray.getDrawable(i);
    }

    public static ColorStateList getColorStateListFromAttr(int i, Context context, TypedArray typedArray) {
        if (typedArray.hasValue(i)) {
            int resourceId = typedArray.getResourceId(i, 0);

            if (resourceId != 0) {
                ColorStateList colorStateList = IconProvider.getColorList(context, resourceId);

                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }

        return typedArray.getColorStateList(i);
    }
}
