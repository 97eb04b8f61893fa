package rikka.appops;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchase screen's rows: a text item is a section header, a FeatureItem a feature card and a
 * PurchaseItem a tappable row.
 */
public final class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ViewHolder> {
    public final List<Object> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof FeatureItem) {
            return R.layout.purchase_item_feature;
        }
        return item instanceof PurchaseItem ? R.layout.purchase_item_row : R.layout.purchase_item_header;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof FeatureItem) {
            FeatureItem feature = (FeatureItem) item;
            holder.icon.setImageResource(feature.icon);
            holder.title.setText(feature.title);
            holder.summary.setText(feature.summary);
        } else if (item instanceof PurchaseItem) {
            PurchaseItem row = (PurchaseItem) item;
            holder.icon.setImageResource(row.icon);
            holder.title.setText(row.title);
            holder.summary.setText(row.summary);
            holder.summary.setVisibility(TextUtils.isEmpty(row.summary) ? View.GONE : View.VISIBLE);
            holder.itemView.setEnabled(row.enabled);
            holder.itemView.setOnClickListener(row.listener);
        } else {
            holder.title.setText((CharSequence) item);
        }
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;
        public final TextView summary;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(android.R.id.icon);
            title = itemView.findViewById(android.R.id.title);
            summary = itemView.findViewById(android.R.id.summary);
        }
    }
}
