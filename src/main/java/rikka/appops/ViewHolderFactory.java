/*
 * Creates RecyclerView holders by inflating one of three layouts into the parent without attaching
 * it, picked by the type fixed at construction. For the template item, it checks one by one that
 * seven required children exist before binding them. If one is missing, it fails with the resource
 * name of the first missing child.
 */
package rikka.appops;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * type picks the holder: 0 is the info header, 2 usage app icon and 3 (or any other value) template
 * item.
 */
public final class ViewHolderFactory implements BaseViewHolder2.ViewHolderFactory {
    public final int type;

    public ViewHolderFactory(int i) {
        this.type = i;
    }

    @Override
    public final BaseViewHolder2 create(LayoutInflater inflater, RecyclerView parent) {
        switch (this.type) {
            case 0:
                Object headerFactory = OpHeaderViewHolder.headerFactory;
                // attachToRoot is false: the parent only supplies layout params, and the
                // RecyclerView adds the item view itself.
                return new OpHeaderViewHolder(inflater.inflate(R.layout.item_info, parent, false));
            case 2:
                Object iconFactory = UsageAppIconViewHolder.FACTORY;
                View inflate2 = inflater.inflate(R.layout.usage_app_icon, parent, false);

                // A null root is rejected before the cast, so the holder never wraps a missing
                // view.
                if (inflate2 == null) {
                    throw new NullPointerException("rootView");
                }
                // The layout's root view must itself be the ImageView; any other root type makes
                // this cast fail.
                return new UsageAppIconViewHolder(new ImageViewWrapper((ImageView) inflate2));
            default:
                Object entryFactory = OpEntryViewHolder2.sharedPlaceholder;
                View inflate3 = inflater.inflate(R.layout.template_item, parent, false);
                // id of the child being looked up, reported if it is missing
                int i = android.R.id.button1;
                // Each lookup sets i before it runs, so when a check fails i holds the id just
                // looked up. For example, if text1 is missing, i is android.R.id.text1 and the
                // message reports that id's resource name.
                LinearLayout buttonLayout = (LinearLayout) ViewUtils.findChildViewById(inflate3, android.R.id.button1);

                if (buttonLayout != null) {
                    i = android.R.id.button2;
                    ImageView buttonImage = (ImageView) ViewUtils.findChildViewById(inflate3, android.R.id.button2);

                    if (buttonImage != null) {
                        i = R.id.divider;
                        View divider = ViewUtils.findChildViewById(inflate3, R.id.divider);

                        if (divider != null) {
                            i = android.R.id.icon;
                            ImageView icon = (ImageView) ViewUtils.findChildViewById(inflate3, android.R.id.icon);

                            if (icon != null) {
                                i = android.R.id.text1;
                                TextView text1 = (TextView) ViewUtils.findChildViewById(inflate3, android.R.id.text1);

                                if (text1 != null) {
                                    i = android.R.id.text2;
                                    TextView text2 = (TextView) ViewUtils.findChildViewById(inflate3, android.R.id.text2);

                                    if (text2 != null) {
                                        i = android.R.id.title;
                                        TextView title = (TextView) ViewUtils.findChildViewById(inflate3, android.R.id.title);

                                        if (title != null) {
                                            // All seven children are present, so the binding
                                            // holds each of them.
                                            OpEntryBinding binding = OpEntryBinding.bind(inflate3);

                                            return new OpEntryViewHolder2(binding);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached only when a lookup returned null, since every successful path returns
                // inside the chain. getResourceName turns i into its full package:type/entry name.
                throw new NullPointerException("Missing required view with ID: ".concat(inflate3.getResources().getResourceName(i)));
        }
    }
}
