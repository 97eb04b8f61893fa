package rikka.appops;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of backup_list_dialog as a list dialog uses them: the list and the progress shown under it
 * (extraView).
 */
public final class ListDialogBinding {
    public final FrameLayout root;
    public final RecyclerView recyclerView;
    public final View extraView;

    public ListDialogBinding(FrameLayout root) {
        this.root = root;
        this.recyclerView = root.findViewById(android.R.id.list);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        this.extraView = root.findViewById(android.R.id.progress);
    }

    public static ListDialogBinding inflate(LayoutInflater inflater) {
        return new ListDialogBinding((FrameLayout) inflater.inflate(R.layout.backup_list_dialog, null, false));
    }
}
