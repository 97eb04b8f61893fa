/*
 * Corner size given as a fraction of the shorter side of the bounds, with equality and hash based
 * on that fraction.
 */
package rikka.appops;

import android.graphics.RectF;

import java.util.Arrays;

public final class RelativeCornerSize implements CornerSize {
    public final float ratio;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof RelativeCornerSize)) {
            return false;
        } else {
            RelativeCornerSize other = (RelativeCornerSize) o;
            return this.ratio == other.ratio;
        }
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{Float.valueOf(this.ratio)});
    }

    public RelativeCornerSize(float ratio) {
        this.ratio = ratio;
    }

    @Override
    public float getCornerSize(RectF bounds) {
        // E.g. ratio 0.5 on bounds 100 wide and 40 high gives min(100, 40) times 0.5, which is 20.
        return Math.min(
                bounds.width(),
                bounds.height()
        ) * this.ratio;
    }
}
