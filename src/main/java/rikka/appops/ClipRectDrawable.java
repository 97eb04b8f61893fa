/*
 * Draws the base shape everywhere except inside a rectangle. ClipRectState holds that RectF, and
 * its newDrawable builds a ClipOutDrawable around the same state object. Drawables made from one
 * state therefore share the rectangle until mutate gives one of them its own copy. setRect edits
 * the RectF in place and invalidates, and drawShape reads it on the next draw.
 */
package rikka.appops;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class ClipRectDrawable extends BaseShapeDrawable {
    public static final int FLAG_NONE = 0;
    public ClipRectState state;

    @TargetApi(18)
    public static final class ClipOutDrawable extends ClipRectDrawable {
        protected ClipOutDrawable() {
            super(null);
        }

        ClipOutDrawable(ClipRectState state) {
            super(state);
        }

        @Override
        public final void drawShape(Canvas canvas) {
            // An empty rectangle would clip out nothing, so the shape is drawn directly with no
            // save or restore.
            if (state.rect.isEmpty()) {
                super.drawShape(canvas);
                return;
            }
            canvas.save();
            // Canvas.clipOutRect exists from API 26; older levels get the same effect with a
            // DIFFERENCE clip.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationBuilderCompat.clipOutRect(canvas, state.rect);
            } else {
                canvas.clipRect(state.rect, Region.Op.DIFFERENCE);
            }
            super.drawShape(canvas);
            canvas.restore();
        }
    }

    public static final class ClipRectState extends BaseShapeState {
        public final RectF rect;

        public ClipRectState(ClipRectState state) {
            super(state);
            // The copy holds its own RectF, so setRect on one drawable does not change the other.
            this.rect = new RectF(state.rect);
        }

        /**
         * Keeps the caller's RectF itself rather than a copy, so later changes to it show in every
         * drawable built on this state.
         */
        public ClipRectState(ShapeModel shape, RectF rect) {
            super(shape);
            this.rect = rect;
        }

        @Override
        public final Drawable newDrawable() {
            BaseShapeDrawable drawable = new ClipOutDrawable(this);
            drawable.invalidateSelf();
            return drawable;
        }
    }

    public ClipRectDrawable(ClipRectState state) {
        super(state);
        this.state = state;
    }

    @Override
    public final Drawable mutate() {
        state = new ClipRectState(state);
        return this;
    }

    public final void setRect(float left, float top, float right, float bottom) {
        RectF rect = state.rect;
        // Skips invalidation when nothing changes, so setRect(0, 0, 10, 10) twice invalidates
        // once; a NaN never compares equal, so it always invalidates.
        if (left == rect.left && top == rect.top && right == rect.right && bottom == rect.bottom) {
            return;
        }
        rect.set(left, top, right, bottom);
        invalidateSelf();
    }
}
