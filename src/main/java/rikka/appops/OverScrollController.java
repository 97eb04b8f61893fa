package rikka.appops;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class OverScrollController implements View.OnLayoutChangeListener {
    public boolean overScrollEnabled = true;

    // Over-scroll is only shown when the list content does not fit completely.
    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                     int oldRight, int oldBottom) {
        RecyclerView recyclerView = (RecyclerView) view;
        // False without a layout manager or adapter, or with zero items. For a LinearLayoutManager
        // it is true unless the first item is completely visible and the last item is completely visible. Any other
        // manager counts as scrollable.
        boolean scrollable = recyclerView.getLayoutManager() != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() != 0 ? (recyclerView.getLayoutManager() instanceof LinearLayoutManager ? ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() != 0 || ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() != recyclerView.getLayoutManager().getItemCount() - 1 : true) : false;
        // Acts only when the state flips. Because the flag starts true, the first layout with
        // fitting content switches over-scroll off.
        if (scrollable != this.overScrollEnabled) {
            this.overScrollEnabled = !this.overScrollEnabled;
            if (this.overScrollEnabled) {
                // 1 is OVER_SCROLL_IF_CONTENT_SCROLLS and 2 is OVER_SCROLL_NEVER.
                view.setOverScrollMode(1);
            } else {
                view.setOverScrollMode(2);
            }
        }
    }

}
