/*
 * Tracks which list items are selected in an ArrayList that works like a set, toggling membership
 * by equals. Each toggle mirrors the new state onto the tapped row's view and notifies an optional
 * listener.
 */
package rikka.appops;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class SelectionTracker<T> {

    public final ArrayList selected = new ArrayList<>();
    public SelectionListener listener;

    public SelectionTracker(ItemAdapter selectionController) {
    }

    public final void toggleSelection(T item, RecyclerView.ViewHolder holder) {
        // Each item appears at most once, because add runs only when contains is false; for
        // example, toggling A on an empty list adds it and calls onSelectionChanged, and toggling
        // A again removes it and calls onSelectionCleared.
        ArrayList list = selected;
        boolean shouldSelect = !list.contains(item);
        if (shouldSelect) {
            list.add(item);
        }
        else {
            list.remove(item);
        }
        boolean isSelected = shouldSelect;
        holder.itemView.setSelected(isSelected);
        if (listener != null) {
            if (!hasSelection()) {
                listener.onSelectionCleared();
            } else {
                listener.onSelectionChanged();
            }
        }
    }

    public final boolean hasSelection() {
        return selected.size() > 0;
    }

    public final boolean isSelected(T item) {
        return selected.contains(item);
    }

    /**
     * Neither the listener nor any row view is notified here, so callers must refresh both
     * themselves.
     */
    public final void clearSelection() {
        selected.clear();
    }
}
