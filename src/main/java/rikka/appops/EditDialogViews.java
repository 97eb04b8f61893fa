package rikka.appops;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The views of a mode dialog (layout mode_dialog): the op's label and raw name, an option row and
 * an extra text that a dialog may hide, and the container of the mode rows.
 */
public final class EditDialogViews {
    public final View root;
    public final TextView displayName;
    public final TextView rawName;
    public final OptionRow optionRow;
    public final TextView extraView;
    public final TextView description;
    public final ViewGroup itemContainer;

    public EditDialogViews(View root) {
        this.root = root;
        this.displayName = root.findViewById(android.R.id.title);
        this.rawName = root.findViewById(android.R.id.summary);
        this.optionRow = new OptionRow(root.findViewById(R.id.mode_dialog_option));
        this.extraView = root.findViewById(android.R.id.text2);
        this.description = root.findViewById(android.R.id.message);
        this.itemContainer = root.findViewById(android.R.id.list);
    }

    public static EditDialogViews bind(View view) {
        return new EditDialogViews(view);
    }

    public static final class OptionRow {
        public final View root;

        public OptionRow(View root) {
            this.root = root;
        }
    }
}
