/*
 * Implements the view property accessor by handing each call to a static helper: transition alpha
 * goes through ApiHelper and ChannelVisibility, the transform matrix through ChannelVisibility and
 * ApiCompat2, bounds through ViewBoundsUtils and the frame offset through ChannelVisibility.
 */
package rikka.appops;

import android.graphics.Matrix;
import android.view.View;

public final class ViewPropertyAccessor extends BaseViewPropertyAccessor {

    @Override
    public final float getTransitionAlpha(View view) {
        return ApiHelper.getTransitionAlpha(view);
    }

    @Override
    public final void setTransitionAlpha(View view, float alpha) {
        ChannelVisibility.setAlpha(view, alpha);
    }

    @Override
    public final void getTransformMatrix(View view, Matrix matrix) {
        ChannelVisibility.readMatrix(view, matrix);
    }

    @Override
    public final void setTransformMatrix(View view, Matrix matrix) {
        ApiCompat2.toLocalMatrix(view, matrix);
    }

    @Override
    public final void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        // Arguments pass through unchanged; the accessor does no clamping, checking or caching of
        // its own.
        ViewBoundsUtils.setBounds(view, left, top, right, bottom);
    }

    @Override
    public final void setFrameOffset(View view, int rotation) {
        ChannelVisibility.setOffset(view, rotation);
    }
}
