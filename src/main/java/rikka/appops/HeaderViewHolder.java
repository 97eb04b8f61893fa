package rikka.appops;

import android.view.View;

public final class HeaderViewHolder extends TitleViewHolder<Object> {
    public HeaderViewHolder(View itemView) {
        super(itemView);

        // The string resource is parsed as HTML, so any markup in it is rendered as styling.
        title.setText(HtmlText.fromHtml(itemView.getContext().getString(R.string.always_shown_op_header)));
    }

    public static final PresetItem HEADER_FACTORY = new PresetItem(0);
}
