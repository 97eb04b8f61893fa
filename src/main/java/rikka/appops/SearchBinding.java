package rikka.appops;

import android.view.View;
import android.widget.TextView;

/**
 * The views of the template editor's title row (layout template_title): the row and its text field.
 */
public final class SearchBinding {
    public final View root;
    public final TextView editText;

    public SearchBinding(View root) {
        this.root = root;
        this.editText = root.findViewById(android.R.id.edit);
    }
}
