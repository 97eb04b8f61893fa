/*
 * Paints a filled bubble whose start side is a semicircle and whose end tapers to a small rounded
 * tip, coloured from the theme attribute colorControlActivated. The path is rebuilt when the
 * bounds or the layout direction change, and is mirrored for right-to-left. The same path serves
 * as the outline, and the start and end paddings swap sides for right-to-left.
 */
package rikka.appops;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

public final class PopupBackgroundDrawable extends Drawable {
    public final int endPadding;
    public final Matrix matrix = new Matrix();
    public final Paint paint;
    public final Path path;
    public final int startPadding;

    @Override // android.graphics.drawable.Drawable
    public final boolean isAutoMirrored() {
        return true;
    }

    @Override // android.graphics.drawable.Drawable
    public final void setAlpha(int alpha) {
    }

    @Override // android.graphics.drawable.Drawable
    public final void setColorFilter(ColorFilter colorFilter) {
    }

    /**
     * Converts a circle centre and radius into the oval bounds arcTo needs; forceMoveTo false
     * joins each arc to the previous point with a straight line.
     */
    public static void addArc(Path path, float centerX, float centerY, float radius, float startAngle, float sweepAngle) {
        path.arcTo(centerX - radius, centerY - radius, centerX + radius, centerY + radius, startAngle, sweepAngle, false);
    }

    public PopupBackgroundDrawable(Context context) {
        Path path = new Path();
        this.path = path;
        Paint paint = new Paint();
        this.paint = paint;
        paint.setAntiAlias(true);
        ColorStateList colorStateList = null;
        // The attribute may point at a colour-state-list resource, loaded through IconProvider, or
        // hold an inline colour. The TypedArray is recycled in finally even if loading throws.
        TypedArray typedArrayObtainStyledAttributes = context.obtainStyledAttributes(new int[]{R.attr.colorControlActivated});
        try {
            int resourceId = typedArrayObtainStyledAttributes.getResourceId(0, 0);
            if (resourceId != 0) {
                colorStateList = IconProvider.loadColorStateList(context, resourceId);
            } else {
                colorStateList = typedArrayObtainStyledAttributes.getColorStateList(0);
            }
        } finally {
            typedArrayObtainStyledAttributes.recycle();
        }
        // With no colour found the fill is 0, which is fully transparent.
        paint.setColor(colorStateList != null ? colorStateList.getDefaultColor() : 0);
        paint.setStyle(Paint.Style.FILL);
        Resources resources = context.getResources();
        this.startPadding = resources.getDimensionPixelOffset(ResIds.afs_md2_popup_padding_start);
        this.endPadding = resources.getDimensionPixelOffset(ResIds.afs_md2_popup_padding_end);
    }

    @Override // android.graphics.drawable.Drawable
    public final void draw(Canvas canvas) {
        canvas.drawPath(this.path, this.paint);
    }

    @Override // android.graphics.drawable.Drawable
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT.
        return -3;
    }

    @Override // android.graphics.drawable.Drawable
    public final void getOutline(Outline outline) {
        // Before API 29 setConvexPath requires a convex path, so a concave shape falls back to the
        // default outline.
        if (Build.VERSION.SDK_INT >= 29 || this.path.isConvex()) {
            outline.setConvexPath(this.path);
        } else {
            super.getOutline(outline);
        }
    }

    @Override // android.graphics.drawable.Drawable
    public final boolean getPadding(Rect padding) {
        // Direction 1 is right-to-left, where the start padding goes on the right.
        if (DrawableUtils.Api23.getLayoutDirection(this) != 1) {
            padding.set(this.startPadding, 0, this.endPadding, 0);
            return true;
        }
        padding.set(this.endPadding, 0, this.startPadding, 0);
        return true;
    }

    @Override // android.graphics.drawable.Drawable
    public final void onBoundsChange(Rect bounds) {
        updatePath();
    }

    @Override // android.graphics.drawable.Drawable
    public final boolean onLayoutDirectionChanged(int layoutDirection) {
        updatePath();
        return true;
    }

    /**
     * Let r be half the height. The shape is at least r + √2·r wide, so it can extend past narrow
     * bounds. For height 40 and width 100: r = 20, the left semicircle is centred at x = 20, the
     * large end arcs at x ≈ 71.7 and the tip arc has radius 4 at x ≈ 94.3.
     */
    public final void updatePath() {
        int layoutDirection = DrawableUtils.Api23.getLayoutDirection(this);
        Rect bounds = getBounds();
        float fWidth = bounds.width();
        float fHeight = bounds.height() / 2.0f;
        float fSqrt = ((float) Math.sqrt(2.0d)) * fHeight;
        float fMax = Math.max(fHeight + fSqrt, fWidth);
        this.path.reset();
        addArc(this.path, fHeight, fHeight, fHeight, 90.0f, 180.0f);
        float f = fMax - fSqrt;
        addArc(this.path, f, fHeight, fHeight, -90.0f, 45.0f);
        float f2 = fHeight / 5.0f;
        addArc(this.path, fMax - (((float) Math.sqrt(2.0d)) * f2), fHeight, f2, -45.0f, 90.0f);
        addArc(this.path, f, fHeight, fHeight, 45.0f, 45.0f);
        this.path.close();
        if (layoutDirection == 1) {
            // Mirroring about x = fMax / 2 keeps the flipped shape in the same span. The
            // translation is applied afterwards because the path is built from the origin, not
            // from the bounds.
            this.matrix.setScale(-1.0f, 1.0f, fMax / 2.0f, 0.0f);
        } else {
            this.matrix.reset();
        }
        this.matrix.postTranslate(bounds.left, bounds.top);
        this.path.transform(this.matrix);
    }
}
