/*
 * Spaces out only the feature cards by looking up each child's item through the presenter's
 * adapter; other rows get no offsets.
 */
package rikka.appops;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a gap of 4dp around each feature card so the cards of the grid stand apart.
 */
public final class PurchaseListDecoration extends RecyclerView.ItemDecoration {
    public final int gap;
    public final PurchaseFlowPresenter presenter;

    public PurchaseListDecoration(Context context, PurchaseFlowPresenter presenter) {
        // 4dp is converted to pixels once, so at a density of 2.75 the gap is 4 × 2.75 = 11.0,
        // rounded to 11 px.
        this.gap = Math.round(4 * context.getResources().getDisplayMetrics().density);
        this.presenter = presenter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // NO_POSITION comes back for a view that is not bound to an item, and checking it first
        // avoids calling items.get(-1).
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && presenter.getAdapter().items.get(position) instanceof FeatureItem) {
            outRect.set(gap, gap, gap, gap);
        }
    }
}
