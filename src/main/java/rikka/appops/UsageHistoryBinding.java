/*
 * Gathers the usage history page's root, its swipe-to-refresh container and its list. inflate
 * builds these from the usage_history layout and finds both children by id.
 */
package rikka.appops;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The views of the usage history page (usage_history).
 */
public final class UsageHistoryBinding {
    public final View root;
    public final SwipeRefreshLayout refreshLayout;
    public final RecyclerView recyclerView;

    public UsageHistoryBinding(View root, SwipeRefreshLayout refreshLayout, RecyclerView recyclerView) {
        this.root = root;
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
    }

    /**
     * Inflating with attachToRoot false leaves adding root to a parent to the caller. A missing id
     * gives a null field rather than an error.
     */
    public static UsageHistoryBinding inflate(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.usage_history, container, false);
        return new UsageHistoryBinding(root, root.findViewById(R.id.swiperefresh), root.findViewById(android.R.id.list));
    }
}
