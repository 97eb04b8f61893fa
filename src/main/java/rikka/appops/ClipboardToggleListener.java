package rikka.appops;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Swipe to refresh on the permission view: stops the spinner (the page shows its own progress)
 * and loads the groups again.
 */
public final class ClipboardToggleListener implements SwipeRefreshLayout.OnRefreshListener {
    public final SwipeRefreshLayout refreshLayout;
    public final OpsGroupListFragment fragment;

    public ClipboardToggleListener(SwipeRefreshLayout refreshLayout, OpsGroupListFragment fragment) {
        this.refreshLayout = refreshLayout;
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(false);
        ((SharedOpsViewModel) fragment.sharedViewModel.getValue()).load(fragment.requireContext());
    }
}
