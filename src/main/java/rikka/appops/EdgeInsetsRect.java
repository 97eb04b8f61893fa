package rikka.appops;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing (in pixels) along the list's edges: left and right on the items touching the sides (the
 * first and last column of a grid), top on the first item and bottom on the last.
 */
public final class EdgeInsetsRect extends RecyclerView.ItemDecoration {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public EdgeInsetsRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int spanIndex = 0;
        int spanSize = 1;
        int spanCount = 1;
        if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            spanIndex = params.getSpanIndex();
            spanSize = params.getSpanSize();
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        outRect.set(spanIndex == 0 ? left : 0, position == 0 ? top : 0,
                spanIndex + spanSize >= spanCount ? right : 0, position == state.getItemCount() - 1 ? bottom : 0);
    }
}
