package rikka.appops;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import rikka.widget.borderview.BorderRecyclerView;

/** The app list page's views: the refresh layout at the root and the list in it. */
public final class AppListBinding implements LayoutBinding {
    public final SwipeRefreshLayout root;
    public final BorderRecyclerView list;
    public final SwipeRefreshLayout swipeRefreshLayout;

    public AppListBinding(SwipeRefreshLayout root, BorderRecyclerView list, SwipeRefreshLayout swipeRefreshLayout) {
        this.root = root;
        this.list = list;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public View getView() {
        return root;
    }
}
