package rikka.appops;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * type picks the holder: 0 is the info header, 1 backup review, 2 usage app icon and 3 template
 * item. Any other value gives the warning outline.
 */
public final class ViewHolderFactory implements BaseViewHolder2.Creator {
    public final int type;

    public ViewHolderFactory(int i) {
        this.type = i;
    }

    @Override
    public final BaseViewHolder2 create(LayoutInflater inflater, RecyclerView parent) {
        switch (this.type) {
            case 0:
                Object headerFactory = OpHeaderViewHolder.headerFactory;
                return new OpHeaderViewHolder(inflater.inflate(R.layout.item_info, parent, false));
            case 1:
                Object reviewFactory = BackupReviewViewHolder.FACTORY;
                BackupReviewHolder inflate = BackupReviewHolder.inflate(inflater, parent);

                return new BackupReviewViewHolder(inflate);
            case 2:
                Object iconFactory = UsageAppIconViewHolder.FACTORY;
                View inflate2 = inflater.inflate(R.layout.usage_app_icon, parent, false);

                if (inflate2 == null) {
                    // The message names the missing value, rootView.
                    throw new NullPointerException("rootView");
                }
                // The layout root must be an ImageView, or the cast throws.
                return new UsageAppIconViewHolder(new ImageViewWrapper((ImageView) inflate2));
            case 3:
                Object entryFactory = OpEntryViewHolder2.sharedPlaceholder;
                View inflate3 = inflater.inflate(R.layout.template_item, parent, false);
                // id of the child being looked up, reported if it is missing
                int i = android.R.id.button1;
                // Children are looked up in order, and i is set to each id before its lookup. When
                // one is missing, i still holds that id and the exception names it. For example, a
                // missing icon yields a message ending in the resource name of android.R.id.icon.
                LinearLayout buttonLayout = (LinearLayout) CommonUtils.findChildViewById(inflate3, android.R.id.button1);

                if (buttonLayout != null) {
                    i = android.R.id.button2;
                    ImageView buttonImage = (ImageView) CommonUtils.findChildViewById(inflate3, android.R.id.button2);

                    if (buttonImage != null) {
                        i = R.id.divider;
                        View divider = CommonUtils.findChildViewById(inflate3, R.id.divider);

                        if (divider != null) {
                            i = android.R.id.icon;
                            ImageView icon = (ImageView) CommonUtils.findChildViewById(inflate3, android.R.id.icon);

                            if (icon != null) {
                                i = android.R.id.text1;
                                TextView text1 = (TextView) CommonUtils.findChildViewById(inflate3, android.R.id.text1);

                                if (text1 != null) {
                                    i = android.R.id.text2;
                                    TextView text2 = (TextView) CommonUtils.findChildViewById(inflate3, android.R.id.text2);

                                    if (text2 != null) {
                                        i = android.R.id.title;
                                        TextView title = (TextView) CommonUtils.findChildViewById(inflate3, android.R.id.title);

                                        if (title != null) {
                                            // The layout root must be a LinearLayout for this
                                            // cast, and all seven children must be present.
                                            TemplateItemBinding binding = new TemplateItemBinding((LinearLayout) inflate3,
                                                    buttonLayout, buttonImage, divider, icon, text1, text2, title);

                                            return new OpEntryViewHolder2(binding);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                throw new NullPointerException("Missing required view with ID: ".concat(inflate3.getResources().getResourceName(i)));
            default:
                Object warningFactory = WarningOutlineViewHolder.FACTORY;
                return new WarningOutlineViewHolder<>(inflater.inflate(R.layout.item_info_warning_outline, parent, false));
        }
    }
}
