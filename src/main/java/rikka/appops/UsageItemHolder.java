/*
 * Shows one use in a group's timeline. bindData fills in the app's icon and label, plus a summary
 * of the op name and start time. A tap hands the row's app to openAppDetail on the listener read
 * from the binding's tag, so that tag must implement UsageHistoryAdapter.Listener before the first
 * click.
 */
package rikka.appops;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One use in the usage timeline: the app, the op and when; a tap opens the app's detail.
 */
public final class UsageItemHolder extends BaseViewHolder2<Pair2<UsageReport.UserUsage, UsageReport.UsageEvent>>
        implements View.OnClickListener {
    /**
     * The row uses the ops_group_item layout, which must provide the icon, title and summary ids.
     */
    public static final BaseViewHolder2.ViewHolderFactory CREATOR =
            (inflater, parent) -> new UsageItemHolder(inflater.inflate(R.layout.ops_group_item, parent, false));

    public final ImageView icon;
    public final TextView title;
    public final TextView summary;

    public UsageItemHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(android.R.id.icon);
        title = itemView.findViewById(android.R.id.title);
        summary = itemView.findViewById(android.R.id.summary);
        // The holder is its own click listener, and onClick reads data at tap time, so it always
        // opens the app bound last.
        itemView.setOnClickListener(this);
    }

    @Override
    public void bindData() {
        AppEntry app = data.first.app;
        icon.setImageDrawable(app.packageInfo.applicationInfo.loadIcon(itemView.getContext().getPackageManager()));
        title.setText(app.label);
        // The summary joins the op name and the time, for example "name · 10:42". FORMAT_SHOW_TIME
        // shows only the time of day, not the date.
        summary.setText(OpIconMap.getOpName(data.second.op) + " · "
                + DateUtils.formatDateTime(itemView.getContext(), data.second.start, DateUtils.FORMAT_SHOW_TIME));
    }

    @Override
    public void onClick(View view) {
        ((UsageHistoryAdapter.Listener) getBinding().getTag()).openAppDetail(data.first.app);
    }
}
