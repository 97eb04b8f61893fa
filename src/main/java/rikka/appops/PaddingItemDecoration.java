/*
 * Item decoration that gives every item the same left, top, right and bottom offsets. All four
 * apply flags are set to true in the constructor, so every side is always written.
 */
package rikka.appops;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PaddingItemDecoration extends RecyclerView.ItemDecoration {
    public final int bottom;
    public final boolean applyBottom;
    public final int left;
    public final boolean applyLeft;
    public final int right;
    public final boolean applyRight;
    public final int top;
    public final boolean applyTop;

    /**
     * The values go into outRect as given, so they are in pixels; unlike EdgeSpacingDecoration,
     * this class does no density scaling.
     */
    public PaddingItemDecoration(int left, int top, int right, int bottom) {

        this.bottom = bottom;
        this.applyBottom=true;
        this.left = left;
        this.applyLeft = true;
        this.right = right;
        this.applyRight = true;
        this.top = top;
        this.applyTop = true;
    }

    @Override
    public final void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        // With no adapter attached, no offset is set.
        if (parent.getAdapter() == null) {
            return;
        }
        if (this.applyLeft) {
            outRect.left = this.left;
        }
        if (this.applyTop) {
            outRect.top = this.top;
        }
        if (this.applyRight) {
            outRect.right = this.right;
        }
        if (this.applyBottom) {
            outRect.bottom = this.bottom;
        }
    }
}
