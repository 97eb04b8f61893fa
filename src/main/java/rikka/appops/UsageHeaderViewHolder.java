package rikka.appops;

import android.view.View;
import android.widget.TextView;

/**
 * The usage history page's first row: how many uses by how many apps the report holds.
 */
public final class UsageHeaderViewHolder extends BaseViewHolder2<UsageReport> {
    public static final BaseViewHolder2.ViewHolderFactory CREATOR =
            (inflater, parent) -> new UsageHeaderViewHolder(inflater.inflate(R.layout.usage_history_header, parent, false));

    public UsageHeaderViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData() {
        ((TextView) itemView).setText(itemView.getResources().getString(R.string.usage_history_summary, data.total, data.userCount));
    }
}
