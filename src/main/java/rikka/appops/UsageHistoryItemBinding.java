/*
 * Holds a group row of the usage history page: the group's icon, title and count, a divider, a
 * nested list and a trailing text. The constructor finds every child itself, so a caller needs
 * only the inflated row, which inflate supplies.
 */
package rikka.appops;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The views of a group row of the usage history page (usage_history_item).
 */
public final class UsageHistoryItemBinding {
    public final LinearLayout root;
    public final ImageView icon;
    public final TextView title;
    public final TextView count;
    public final View divider;
    public final RecyclerView recyclerView;
    public final TextView moreText;

    /**
     * The count is the view with the summary id and the trailing text the one with the text2 id.
     * If the layout lacks an id, the matching field is null.
     */
    public UsageHistoryItemBinding(LinearLayout root) {
        this.root = root;
        icon = root.findViewById(android.R.id.icon);
        title = root.findViewById(android.R.id.title);
        count = root.findViewById(android.R.id.summary);
        divider = root.findViewById(R.id.divider);
        recyclerView = root.findViewById(android.R.id.list);
        moreText = root.findViewById(android.R.id.text2);
    }

    public static UsageHistoryItemBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // The cast requires the layout's root to be a LinearLayout, and the row is not attached to
        // parent.
        return new UsageHistoryItemBinding((LinearLayout) inflater.inflate(R.layout.usage_history_item, parent, false));
    }
}
