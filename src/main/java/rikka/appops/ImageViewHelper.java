/*
 * Applies AppCompat image attributes and tinting to a wrapped ImageView. loadAttributes reads the
 * view's styled attributes once, filling in a drawable from srcCompat when none is set and
 * applying tint and tint mode if present. setImageResource swaps the drawable by resource id and
 * then runs applyTint, which tints the current drawable with tintInfo when that field is set.
 */
package rikka.appops;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class ImageViewHelper {
    public final ImageView imageView;
    public rikka.appops.TintInfo tintInfo;
    public int resourceId;

    public ImageViewHelper(ImageView imageView) {
        this.imageView = imageView;
        this.resourceId = 0;
    }

    public final void loadAttributes(AttributeSet attributeSet, int defStyleAttr) {
        ImageView imageView = this.imageView;
        Context context = imageView.getContext();
        int[] iArr = AppCompatStyleable.AppCompatImageView;
        StyledAttributes obtainStyledAttributes = StyledAttributes.obtainStyledAttributes(context, attributeSet, iArr, defStyleAttr);
        ViewTags.saveAttributeData(imageView, imageView.getContext(), iArr, attributeSet, obtainStyledAttributes.typedArray, defStyleAttr);
        try {
            Drawable drawable = imageView.getDrawable();
            int srcResId;
            // srcCompat is used only when the view has no drawable yet and the id is not -1; the
            // drawable is set on the view only when loading it gives a non-null result.
            if (drawable == null && (srcResId = obtainStyledAttributes.getResourceId(AppCompatStyleable.AppCompatImageView_srcCompat, -1)) != -1 && (drawable = ArrayUtils.getDrawable(imageView.getContext(), srcResId)) != null) {
                imageView.setImageDrawable(drawable);
            }
            if (drawable != null) {
                StateSets.fixDrawable(drawable);
            }
            int i = AppCompatStyleable.AppCompatImageView_tint;
            if (obtainStyledAttributes.hasValue(i)) {
                ImageViewTints.setTintList(imageView, obtainStyledAttributes.getColorStateList(i));
            }
            int i2 = AppCompatStyleable.AppCompatImageView_tintMode;
            if (obtainStyledAttributes.hasValue(i2)) {
                // The tint mode int defaults to -1 when absent and is turned into a mode by
                // StateSets.parseTintMode with null as its fallback.
                ImageViewTints.setTintMode(imageView, StateSets.parseTintMode(obtainStyledAttributes.getInt(i2, -1), null));
            }
        } finally {
            // Recycled in finally so the attribute array is released even when loading a drawable
            // or a tint throws.
            obtainStyledAttributes.recycle();
        }
    }

    public final void setImageResource(int i) {
        ImageView imageView = this.imageView;
        // Id 0 clears the image; tint is reapplied either way, which does nothing when there is no
        // drawable.
        if (i != 0) {
            Drawable drawable = ArrayUtils.getDrawable(imageView.getContext(), i);
            if (drawable != null) {
                StateSets.fixDrawable(drawable);
            }
            imageView.setImageDrawable(drawable);
        } else {
            imageView.setImageDrawable(null);
        }
        applyTint();
    }

    public final void applyTint() {
        ImageView imageView = this.imageView;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            StateSets.fixDrawable(drawable);
        }
        if (drawable != null) {
            TintInfo tintInfo = this.tintInfo;
            if (tintInfo != null) {
                TintManager.tintDrawable(drawable, tintInfo, imageView.getDrawableState());
            }
        }
    }
}
