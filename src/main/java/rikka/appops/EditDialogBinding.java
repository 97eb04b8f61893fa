/*
 * Looks each view up once by id from the inflated root; a field stays null for any id the layout
 * lacks, since findViewById then returns null.
 */
package rikka.appops;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of the storage-isolation edit dialog (layout app_ops_edit_dialog_storage_isolation).
 */
public final class EditDialogBinding {

    public final TextView title;
    public final TextView opText;
    public final TextView message;
    public final LinearLayout modeContainer;
    public final View buttonContainer;
    public final Button button;

    public EditDialogBinding(View root) {
        title = root.findViewById(android.R.id.title);
        // The framework ids are reused for most views, and only the button container has an id of
        // the app's own.
        opText = root.findViewById(android.R.id.summary);
        message = root.findViewById(android.R.id.message);
        modeContainer = root.findViewById(android.R.id.list);
        buttonContainer = root.findViewById(R.id.button_container);
        button = root.findViewById(android.R.id.button1);
    }

    /**
     * A static factory that does nothing beyond the constructor.
     */
    public static EditDialogBinding bind(View view) {
        return new EditDialogBinding(view);
    }
}
