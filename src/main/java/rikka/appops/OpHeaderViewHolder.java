/*
 * View holder for the op list header, whose text is the all_op_header string run through
 * Host.parseAsHtml when the holder is built.
 */
package rikka.appops;

import android.view.View;

public final class OpHeaderViewHolder extends BaseTextViewHolder<Object> {
    /**
     * Shared factory for creating header holders, built with argument 0.
     */
    public static final BaseViewHolder2.ViewHolderFactory<Object> headerFactory =
            new rikka.appops.ViewHolderFactory(0);

    public OpHeaderViewHolder(View view) {
        super(view);
        textView.setText(Host.parseAsHtml(view.getContext().getString(R.string.all_op_header)));
    }
}
