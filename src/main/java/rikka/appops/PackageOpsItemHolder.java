package rikka.appops;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import kotlin.Pair;

/**
 * A backed-up package in AppOpsFragment's list. A tap lists its ops (the adapter's listener, as
 * ClickHandler3 case 3 does); opened to be restored, its check box says whether the restore takes
 * it, kept as the (user, package) pairs left out of the restore options.
 */
public final class PackageOpsItemHolder extends BaseViewHolder2<PackageOpsHolder> {
    public final TextView title;
    public final TextView summary;
    public final CheckBox checkBox;

    public PackageOpsItemHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(android.R.id.text1);
        summary = itemView.findViewById(android.R.id.text2);
        checkBox = itemView.findViewById(android.R.id.checkbox);
        itemView.setOnClickListener(v -> getData().onAction(data.userId, data.packageName));
        checkBox.setOnClickListener(v -> {
            Pair<Integer, String> pair = new Pair<>(data.userId, data.packageName);
            if (checkBox.isChecked()) {
                ((ActionItem) binding).model.pairs.remove(pair);
            } else {
                ((ActionItem) binding).model.pairs.add(pair);
            }
        });
    }

    public ActionItem.ActionListener getData() {
        return (ActionItem.ActionListener) binding.getTag();
    }

    @Override
    public void bindData() {
        title.setText(data.label != null ? data.label : data.packageName);
        summary.setText(data.packageName);
        ActionItem adapter = (ActionItem) binding;
        checkBox.setVisibility(adapter.checked ? View.VISIBLE : View.GONE);
        checkBox.setChecked(!adapter.model.pairs.contains(new Pair<>(data.userId, data.packageName)));
    }
}
