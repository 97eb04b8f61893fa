package rikka.appops;

import android.widget.ImageView;

/**
 * One app's icon in a group row of the usage history page.
 */
public final class UsageAppIconViewHolder extends BaseViewHolder2<UsageReport.UserUsage> {
    public static final BaseViewHolder2.ViewHolderFactory FACTORY =
            new rikka.appops.ViewHolderFactory(2);

    public UsageAppIconViewHolder(ImageViewWrapper binding) {
        super(binding.getRoot());
    }

    @Override
    public void bindData() {
        ((ImageView) itemView).setImageDrawable(
                data.app.packageInfo.applicationInfo.loadIcon(itemView.getContext().getPackageManager()));
    }
}
