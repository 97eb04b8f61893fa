package rikka.appops;

import android.widget.TextView;

/**
 * Message rows of the op lists. WARNING: a warning text, given as a string resource.
 */
public final class MessageType {
    public static final BaseViewHolder2.ViewHolderFactory<Integer> WARNING = (inflater, parent) ->
            new BaseViewHolder2<Integer>(inflater.inflate(R.layout.item_warning, parent, false)) {
                @Override
                public void bindData() {
                    ((TextView) itemView).setText(data);
                }
            };
}
