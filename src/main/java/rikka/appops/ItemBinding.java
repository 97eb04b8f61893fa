package rikka.appops;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Views of backup_template_item, a template row of a backup: the tap area with title and summary,
 * and the check box in its button after a divider.
 */
public final class ItemBinding {
    public final View root;
    public final View container;
    public final TextView titleText;
    public final TextView summaryText;
    public final View secondaryButton;
    public final View actionButton;
    public final CheckBox checkBox;

    public ItemBinding(View root) {
        this.root = root;
        this.container = root.findViewById(android.R.id.button1);
        this.titleText = root.findViewById(android.R.id.text1);
        this.summaryText = root.findViewById(android.R.id.text2);
        this.secondaryButton = root.findViewById(R.id.divider);
        this.actionButton = root.findViewById(android.R.id.button2);
        this.checkBox = root.findViewById(android.R.id.checkbox);
    }

    public static ItemBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        return new ItemBinding(inflater.inflate(R.layout.backup_template_item, parent, false));
    }
}
