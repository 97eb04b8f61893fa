/*
 * Binds each op entry of one PackageOps to a backup_preview_item row in entry order, turning the
 * op and the mode into names through AppOpsUtils for the row's title and summary.
 */
package rikka.appops;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import rikka.appops.app.OpEntryCompat;

/** The ops of one package of a legacy backup (BackupPreviewDetailActivity): op name and mode. */
public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.ViewHolder> {

    private final PackageOps packageOps;

    public DetailAdapter(PackageOps packageOps) {
        this.packageOps = packageOps;
    }

    @Override
    public int getItemCount() {
        // A null package counts as zero rows, so onBindViewHolder is never called and never reads
        // packageOps.
        return packageOps == null ? 0 : packageOps.getEntries().size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the list itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.backup_preview_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OpEntryCompat entry = packageOps.getEntries().get(position);
        holder.title.setText(AppOpsUtils.opToName(entry.getOp()));
        holder.summary.setText(AppOpsUtils.modeToName(entry.getMode()));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView summary;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.title);
            summary = itemView.findViewById(android.R.id.summary);
            // The row layout has a checkbox that this list never uses, so GONE removes it from the
            // layout.
            itemView.findViewById(android.R.id.checkbox).setVisibility(View.GONE);
        }
    }
}
