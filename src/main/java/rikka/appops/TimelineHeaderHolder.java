package rikka.appops;

import android.view.View;
import android.widget.TextView;

/**
 * A day header of the usage timeline ("Today", "Yesterday"), given as a string resource id.
 */
public final class TimelineHeaderHolder extends BaseViewHolder2<Integer> {
    public static final BaseViewHolder2.ViewHolderFactory CREATOR =
            (inflater, parent) -> new TimelineHeaderHolder(inflater.inflate(R.layout.ops_group_text_item, parent, false));

    public TimelineHeaderHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData() {
        ((TextView) itemView).setText(data);
    }
}
