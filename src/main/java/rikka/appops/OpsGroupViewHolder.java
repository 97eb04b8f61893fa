package rikka.appops;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import rikka.appops.home.opslist.OpsGroupAppListActivity;


/**
 * A group row of the permission view: the group's icon, label and number of apps; a tap opens
 * the group's app list.
 */
public final class OpsGroupViewHolder extends BaseViewHolder2<GroupInfo> implements View.OnClickListener {
    public static final BaseViewHolder2.ViewHolderFactory CREATOR =
            (inflater, parent) -> new OpsGroupViewHolder(inflater.inflate(R.layout.ops_group_item, parent, false));

    public final ImageView icon;
    public final TextView title;
    public final TextView summary;

    public OpsGroupViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(android.R.id.icon);
        title = itemView.findViewById(android.R.id.title);
        summary = itemView.findViewById(android.R.id.summary);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bindData() {
        // The rule keeps the group's icon in mode and its label in packageName.
        icon.setImageResource(data.rule.mode);
        title.setText(data.rule.packageName);
        summary.setText(itemView.getResources().getQuantityString(R.plurals.ops_group_app_count, data.apps.size(), data.apps.size()));
    }

    @Override
    public void onClick(View view) {
        // The group's code is its index in the group list the app list reads.
        view.getContext().startActivity(new Intent(view.getContext(), OpsGroupAppListActivity.class)
                .putExtra("index", data.rule.code));
    }
}
