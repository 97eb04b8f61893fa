/*
 * Header row that sets its text once, at construction, to the HTML-parsed always_shown_op_header
 * string; HEADER_FACTORY inflates item_info without attaching it to the parent.
 */
package rikka.appops;

import android.view.View;

public final class HeaderViewHolder extends BaseTextViewHolder<Object> {
    public HeaderViewHolder(View itemView) {
        super(itemView);

        textView.setText(Host.parseAsHtml(itemView.getContext().getString(R.string.always_shown_op_header)));
    }

    public static final BaseViewHolder2.ViewHolderFactory<Object> HEADER_FACTORY =
            (inflater, parent) -> new HeaderViewHolder(inflater.inflate(R.layout.item_info, parent, false));
}
