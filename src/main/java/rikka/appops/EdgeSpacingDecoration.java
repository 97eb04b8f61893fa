/*
 * Item decoration that adds extra space above the first adapter item and below the last. Both
 * sizes are given in dp when it is built, and getItemOffsets picks the item by its binding-adapter
 * position.
 */
package rikka.appops;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {
    public final boolean applyFirst;
    public final boolean applyLast;
    public final int firstItemTop;
    public final int lastItemBottom;

    public EdgeSpacingDecoration(int dpTop, int dpBottom,Context context) {

        // The dp count is multiplied by the display density, and Host.dpToPx turns the scaled
        // value into the int offset.
        this.firstItemTop = Host.dpToPx(dpTop * context.getResources().getDisplayMetrics().density);
        this.lastItemBottom = Host.dpToPx(dpBottom * context.getResources().getDisplayMetrics().density);
        this.applyFirst = true;
        this.applyLast = true;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Without an adapter there is no item count, so outRect is left untouched.
        if (parent.getAdapter() == null) {
            return;
        }
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        // A view with no holder, or one not bound to an adapter, gets -1, which never equals 0, so
        // such a view gets no top space.
        int position;
        if (holder != null && holder.getBindingAdapter() != null) {
            position = holder.getBindingAdapterPosition();
        } else {
            position = -1;
        }

        final int itemCount = parent.getAdapter().getItemCount();
        // A single item is both first and last, so it gets both the top and the bottom space.
        if (position == 0 && this.applyFirst) {
            outRect.top = this.firstItemTop;
        }
        if (position == itemCount - 1 && this.applyLast) {
            outRect.bottom = this.lastItemBottom;
        }
    }
}
