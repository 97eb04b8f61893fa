/*
 * Passes a ListView to EdgeScrollListener and keeps a typed reference to it.
 */
package rikka.appops;

import android.widget.ListView;

public final class ListViewHolder extends EdgeScrollListener {
    public ListViewHolder(ListView view) {
        super(view);
        listView = view;
    }

    public final ListView listView;
}
