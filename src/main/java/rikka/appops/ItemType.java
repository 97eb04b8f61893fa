package rikka.appops;

import android.widget.TextView;

/**
 * Row kinds of the op lists. HEADER: a group's header row, showing the group's label.
 */
public final class ItemType {
    public static final BaseViewHolder2.ViewHolderFactory<String> HEADER = (inflater, parent) ->
            new BaseViewHolder2<String>(inflater.inflate(R.layout.item_info, parent, false)) {
                @Override
                public void bindData() {
                    ((TextView) itemView).setText(data);
                }
            };
}
