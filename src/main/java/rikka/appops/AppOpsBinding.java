/*
 * Wraps the inflated backup_list_dialog root and looks up its list and progress views once.
 */
package rikka.appops;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of backup_list_dialog as the backup's package list uses them: the list and its progress.
 */
public final class AppOpsBinding {
    public final FrameLayout root;
    public final RecyclerView recyclerView;
    public final View progress;

    public AppOpsBinding(FrameLayout root) {
        this.root = root;
        this.recyclerView = root.findViewById(android.R.id.list);
        // Set here so callers only attach an adapter; a RecyclerView without a layout manager lays
        // out no rows.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        this.progress = root.findViewById(android.R.id.progress);
    }

    public static AppOpsBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the caller must attach the view; a root that is not a
        // FrameLayout throws ClassCastException.
        return new AppOpsBinding((FrameLayout) inflater.inflate(R.layout.backup_list_dialog, null, false));
    }
}
