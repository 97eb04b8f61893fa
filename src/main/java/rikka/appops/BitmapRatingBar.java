/*
 * A rating bar that sets its measured width from a tiled bitmap repeated once per star, while
 * keeping the height that RatingBar measured.
 */
package rikka.appops;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RatingBar;

public final class BitmapRatingBar extends RatingBar {
    public final TileBitmapHelper bitmapHelper;

    public BitmapRatingBar(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet, ThemeColorAttrs.ratingBarStyle);
        ColorResolver.checkTheme(this, this.getContext());
        this.bitmapHelper = new TileBitmapHelper(this);
        // The helper reads the tile bitmap from the same style attribute that the constructor
        // passes to the superclass.
        this.bitmapHelper.loadFromAttributes(attributeSet, ThemeColorAttrs.ratingBarStyle);
    }

    @Override
    public final synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Bitmap bitmap = this.bitmapHelper.tileBitmap;
        if (bitmap != null) {
            // For example, a 24-pixel tile with 5 stars requests 120 pixels, resolved against the
            // width spec.
            this.setMeasuredDimension(View.resolveSizeAndState(bitmap.getWidth() * this.getNumStars(), widthMeasureSpec, 0), this.getMeasuredHeight());
        }
    }
}
