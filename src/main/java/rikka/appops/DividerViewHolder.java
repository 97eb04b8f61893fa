package rikka.appops;

import android.view.View;

/**
 * A divider row between two sections of a list.
 */
public final class DividerViewHolder extends BaseViewHolder2<Object> {
    public static final BaseViewHolder2.ViewHolderFactory CREATOR =
            (inflater, parent) -> new DividerViewHolder(inflater.inflate(R.layout.ops_group_divider, parent, false));

    public DividerViewHolder(View itemView) {
        super(itemView);
    }
}
