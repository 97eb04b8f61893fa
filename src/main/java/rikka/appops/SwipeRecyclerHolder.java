package rikka.appops;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import rikka.widget.borderview.BorderRecyclerView;

/**
 * Binding for a refresh layout around a recycler list, with a second refresh layout for the empty
 * state.
 */
public final class SwipeRecyclerHolder implements LayoutBinding {

    public final SwipeRefreshLayout refreshLayout;
    public final BorderRecyclerView recyclerView;
    public final SwipeRefreshLayout emptyRefreshLayout;

    public SwipeRecyclerHolder(SwipeRefreshLayout refreshLayout,
            BorderRecyclerView recyclerView, SwipeRefreshLayout emptyRefreshLayout) {
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
        this.emptyRefreshLayout = emptyRefreshLayout;
    }

    /**
     * The outer refreshLayout is the root; emptyRefreshLayout is never returned here.
     */
    @Override
    public final View getView() {
        return refreshLayout;
    }
}
