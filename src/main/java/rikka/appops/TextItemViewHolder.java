package rikka.appops;

import android.view.View;
import android.widget.TextView;

/**
 * A row of one text, given as a string resource id.
 */
public final class TextItemViewHolder extends BaseViewHolder2<Integer> {
    public static final BaseViewHolder2.ViewHolderFactory CREATOR =
            (inflater, parent) -> new TextItemViewHolder(inflater.inflate(R.layout.ops_group_text_item, parent, false));

    public TextItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData() {
        ((TextView) itemView).setText(data);
    }
}
