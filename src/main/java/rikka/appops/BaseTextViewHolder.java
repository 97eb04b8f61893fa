package rikka.appops;

import android.view.View;
import android.widget.TextView;

/**
 * A row that is one TextView (a list's header text), kept as textView.
 */
public class BaseTextViewHolder<T> extends BaseViewHolder2<T> {
    public final TextView textView;

    public BaseTextViewHolder(View itemView) {
        super(itemView);
        textView = (TextView) itemView;
    }
}
