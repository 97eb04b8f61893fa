/*
 * RecyclerView adapter over a list of OpEntryCompat. Each backup_list_item row shows the op's name
 * in text1 and its mode's name in text2. The list is used as given, so changes to it show only
 * after the adapter is notified.
 */
package rikka.appops;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import rikka.appops.app.OpEntryCompat;

/**
 * Rows of op entries as a backup keeps them: the op's name and the mode it was set to.
 */
public final class OpEntryAdapter extends RecyclerView.Adapter<OpEntryAdapter.Holder> {
    public final List<OpEntryCompat> items;

    public OpEntryAdapter(List<OpEntryCompat> items) {
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.backup_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        OpEntryCompat entry = items.get(position);
        holder.title.setText(AppOpsUtils.opToName(entry.getOp()));
        holder.summary.setText(AppOpsUtils.modeToName(entry.getMode()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the two text views once per row, so each bind only sets their text.
     */
    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView summary;

        public Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
            summary = itemView.findViewById(android.R.id.text2);
        }
    }
}
