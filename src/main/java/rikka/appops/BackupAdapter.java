/*
 * Lists a legacy backup's packages and keeps the set the user picked to restore. setBackup
 * replaces the list and picks every package. Each tap either toggles that package and updates the
 * host's restore button, or opens its detail screen, depending on the activity's apply mode.
 * Binding casts the context to BackupPreviewActivity, so the adapter must live inside one.
 */
package rikka.appops;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import rikka.appops.model.Backup;

/**
 * The packages of a legacy backup in BackupPreviewActivity: label and package name. In apply mode
 * a check box marks the packages to restore (all at first); otherwise a tap shows the package's
 * ops in BackupPreviewDetailActivity.
 */
public class BackupAdapter extends RecyclerView.Adapter<BackupAdapter.ViewHolder> {

    /**
     * Sent with item changes that only flip the check box, marking the rebind as a partial one.
     */
    public static final Object SELECTION_PAYLOAD = new Object();

    private Backup backup;
    /**
     * Checked with contains and remove, so PackageOps equality decides whether a package counts as
     * picked.
     */
    private final List<PackageOps> selected = new ArrayList<>();

    public void setBackup(Backup backup) {
        this.backup = backup;
        selected.clear();
        // Every package starts out picked, and a second call drops the earlier picks.
        selected.addAll(backup.getOps());
        notifyDataSetChanged();
    }

    public Backup getBackup() {
        return backup;
    }

    public List<PackageOps> getSelected() {
        return selected;
    }

    public void updateChecked(int start, int count, Object payload) {
        notifyItemRangeChanged(start, count, payload);
    }

    @Override
    public int getItemCount() {
        return backup == null ? 0 : backup.getOps().size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.backup_preview_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PackageOps packageOps = backup.getOps().get(position);
        BackupPreviewActivity activity = (BackupPreviewActivity) holder.itemView.getContext();
        // There may be fewer fallback names than packages. A missing or null name falls back to
        // the package name, for example on the third row when the list holds two names.
        String label = position < backup.getFallbackName().size() ? backup.getFallbackName().get(position) : null;
        holder.title.setText(label != null ? label : packageOps.getPackageName());
        holder.summary.setText(packageOps.getPackageName());
        holder.checkBox.setVisibility(activity.isApplyMode() ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(selected.contains(packageOps));
        holder.itemView.setOnClickListener(v -> {
            if (activity.isApplyMode()) {
                // remove returns false when the package was not picked, so one tap adds it and the
                // next removes it. With three picked, unticking one shows a restore label for 2,
                // and at 0 the button is disabled.
                if (!selected.remove(packageOps)) {
                    selected.add(packageOps);
                }
                // Uses the holder's current position rather than the one it was bound at, which
                // can be stale after the list changes.
                notifyItemChanged(holder.getBindingAdapterPosition(), SELECTION_PAYLOAD);
                activity.getRestoreButton().setText(activity.getString(R.string.restore_format, selected.size()));
                activity.getRestoreButton().setEnabled(selected.size() > 0);
            } else {
                activity.startActivity(new Intent(activity, BackupPreviewDetailActivity.class)
                        .putExtra("rikka.appops.intent.extra.EXTRA_NAME", holder.title.getText().toString())
                        .putExtra("rikka.appops.intent.extra.EXTRA_PACKAGE_NAME", packageOps.getPackageName())
                        .putExtra("rikka.appops.intent.extra.EXTRA_PACKAGE_OPS", packageOps));
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView summary;
        final CheckBox checkBox;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.title);
            summary = itemView.findViewById(android.R.id.summary);
            checkBox = itemView.findViewById(android.R.id.checkbox);
        }
    }
}
