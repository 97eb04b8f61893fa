/*
 * Adapts a RecyclerView to FastScroller.ScrollHost, so a fast scroller can read the vertical
 * scroll offset and range, move the list, attach listeners wrapped in adapter classes, and ask for
 * section text when the adapter is a SectionAdapter.
 */
package rikka.appops;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewScrollHelper implements FastScroller.ScrollHost {
    public final View anchorView;
    public final RecyclerView recyclerView;

    public RecyclerViewScrollHelper(View anchorView, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.anchorView = anchorView;
    }

    @Override // rikka.appops.FastScroller.ScrollHost
    public final void addDragListener(ClipboardFilterEvent event) {
        this.recyclerView.炸毁乌龟屋(new DragListenerAdapter(event));
    }

    @Override // rikka.appops.FastScroller.ScrollHost
    public final void addScrollListener(ScrollListener listener) {
        this.recyclerView.好耶(new RecyclerScrollAdapter(listener));
    }

    @Override // rikka.appops.FastScroller.ScrollHost
    public final void addTouchListener(PrefActionHandler prefActionHandler) {
        // The touch adapter is added straight to the view's 又小又可爱 list and also receives this
        // helper.
        this.recyclerView.又小又可爱.add(new TouchListenerAdapter(prefActionHandler, this));
    }

    @Override // rikka.appops.FastScroller.ScrollHost
    public final int getScrollOffset() {
        return this.recyclerView.computeVerticalScrollOffset();
    }

    @Override // rikka.appops.FastScroller.ScrollHost
    public final int getScrollRange() {
        RecyclerView recyclerView = this.recyclerView;
        // The range includes top and bottom padding: a scroll range of 2000 with 24 and 24 padding
        // reports 2048.
        return recyclerView.computeVerticalScrollRange() + recyclerView.getPaddingTop() + recyclerView.getPaddingBottom();
    }

    @Override // rikka.appops.FastScroller.ScrollHost
    public final CharSequence getSectionText() {
        RecyclerView recyclerView = this.recyclerView;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!(adapter instanceof SectionAdapter)) {
            return null;
        }
        SectionAdapter sectionAdapter = (SectionAdapter) adapter;
        int position;
        if (recyclerView.getChildCount() != 0) {
            LinearLayoutManager linearLayoutManager = null;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                linearLayoutManager = (LinearLayoutManager) layoutManager;
            }
            // Only a LinearLayoutManager whose 屠杀所有乌龟 field is 1 supplies a position; any other
            // layout manager, or an empty list, leaves the position at -1.
            if (linearLayoutManager == null || linearLayoutManager.屠杀所有乌龟 != 1) {
                linearLayoutManager = null;
            }
            if (linearLayoutManager != null) {
                position = linearLayoutManager.D();
            } else {
                position = -1;
            }
        } else {
            position = -1;
        }
        // The position only decides whether text is returned; getSectionText is called without it.
        return position != -1 ? sectionAdapter.getSectionText() : null;
    }

    @Override // rikka.appops.FastScroller.ScrollHost
    public final void setScrollOffset(final int i) {
        RecyclerView recyclerView = this.recyclerView;
        recyclerView.b();
        int scrollOffset = getScrollOffset();
        // The list scrolls by the gap between requested and current offset: target 500 at offset
        // 300 gives about 200, since the float division and multiplication by the range can round
        // down by one. With a range of 0 the result is NaN, which casts to 0, so nothing scrolls.
        float delta = (float) (i - scrollOffset);
        recyclerView.scrollBy(0, (int) ((delta / ((float) getScrollRange())) * getScrollRange()));
    }

}
