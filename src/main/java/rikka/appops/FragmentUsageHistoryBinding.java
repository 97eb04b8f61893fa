/*
 * Inflates the usage timeline layout and keeps its root, refresh wrapper and list together, so the
 * page reaches all three through one object.
 */
package rikka.appops;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The views of the usage timeline page (usage_history, as the history page).
 */
public final class FragmentUsageHistoryBinding {
    public final View root;
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView recyclerView;

    public FragmentUsageHistoryBinding(View root, SwipeRefreshLayout swipeRefresh, RecyclerView recyclerView) {
        this.root = root;
        this.swipeRefresh = swipeRefresh;
        this.recyclerView = recyclerView;
    }

    public static FragmentUsageHistoryBinding inflate(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the caller adds root itself; container only lends layout
        // parameters.
        View root = inflater.inflate(R.layout.usage_history, container, false);
        // The list uses the platform id android.R.id.list; a view absent from the layout comes
        // back null and is stored as is.
        return new FragmentUsageHistoryBinding(root, root.findViewById(R.id.swiperefresh), root.findViewById(android.R.id.list));
    }
}
