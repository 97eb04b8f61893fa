package rikka.appops;

import android.view.View;
import android.widget.TextView;

/**
 * The app-detail list's rows other than ops: the app, its notes (core, system, shared uid, scoped
 * storage), the empty note and the op group headers; each a text row.
 */
public final class OpLevels {

    public static final BaseViewHolder2.ViewHolderFactory DETAIL = (inflater, parent) -> new Row(inflater.inflate(R.layout.app_detail_header, parent, false), 0);
    public static final BaseViewHolder2.ViewHolderFactory CORE_APP = (inflater, parent) -> new Row(inflater.inflate(R.layout.app_detail_note, parent, false), 0);
    public static final BaseViewHolder2.ViewHolderFactory SYSTEM_APP = (inflater, parent) -> new Row(inflater.inflate(R.layout.app_detail_note, parent, false), 0);
    public static final BaseViewHolder2.ViewHolderFactory SHARED_UID = (inflater, parent) -> new Row(inflater.inflate(R.layout.app_detail_note, parent, false), 0);
    public static final BaseViewHolder2.ViewHolderFactory STORAGE = (inflater, parent) -> new Row(inflater.inflate(R.layout.app_detail_note, parent, false), 0);
    public static final BaseViewHolder2.ViewHolderFactory EMPTY = (inflater, parent) -> new Row(inflater.inflate(R.layout.app_detail_note, parent, false), R.string.app_detail_no_ops);
    public static final BaseViewHolder2.ViewHolderFactory HEADER = (inflater, parent) -> new Row(inflater.inflate(R.layout.app_detail_group_header, parent, false), 0);

    /** A text row: a string resource, a text, the app (label and package) or, for the empty note, a fixed text. */
    public static final class Row extends BaseViewHolder2<Object> {

        public final int fixedText;

        public Row(View itemView, int fixedText) {
            super(itemView);
            this.fixedText = fixedText;
        }

        @Override
        public void bindData() {
            TextView text = (TextView) itemView;
            if (data instanceof Integer) {
                text.setText((Integer) data);
            } else if (fixedText != 0) {
                text.setText(fixedText);
            } else if (data instanceof AppEntry) {
                text.setText(((AppEntry) data).label + "\n" + ((AppEntry) data).packageName);
            } else {
                text.setText((CharSequence) data);
            }
        }
    }
}
