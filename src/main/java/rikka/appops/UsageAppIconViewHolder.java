package rikka.appops;

import android.view.View;
import android.widget.ImageView;

/**
 * One app's icon in a group row of the usage history page.
 */
public final class UsageAppIconViewHolder extends BaseViewHolder2<UsageReport.UserUsage> {
    public static final BaseViewHolder2.ViewHolderFactory FACTORY =
            (inflater, parent) -> new UsageAppIconViewHolder(inflater.inflate(R.layout.usage_app_icon, parent, false));

    public UsageAppIconViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData() {
        ((ImageView) itemView).setImageDrawable(
                data.app.packageInfo.applicationInfo.loadIcon(itemView.getContext().getPackageManager()));
    }
}
