/*
 * Holds the root, list and pull-to-refresh views of the permission view's layout, taken as found
 * by the caller, so the page reaches them without looking each one up again.
 */
package rikka.appops;

import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import rikka.widget.borderview.BorderRecyclerView;

/**
 * The views of the permission view's layout (ops_group_list).
 */
public final class OpsGroupListBinding {
    public final FrameLayout root;
    public final BorderRecyclerView recyclerView;
    public final SwipeRefreshLayout refreshLayout;

    public OpsGroupListBinding(FrameLayout root, BorderRecyclerView recyclerView, SwipeRefreshLayout refreshLayout) {
        this.root = root;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
    }
}
