package rikka.appops;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one op row of the template editor (layout template_item): the row's tap area, the
 * op's icon, raw name, mode text and controlled-by text, and the reset button with its divider.
 */
public final class OpEntryBinding {
    public final View root;
    public final View clickArea;
    public final View secondaryButton;
    public final View secondaryDivider;
    public final ImageView icon;
    public final TextView summary;
    public final TextView otherSummary;
    public final TextView title;

    public OpEntryBinding(View root) {
        this.root = root;
        this.clickArea = root.findViewById(android.R.id.button1);
        this.secondaryButton = root.findViewById(android.R.id.button2);
        this.secondaryDivider = root.findViewById(R.id.divider);
        this.icon = root.findViewById(android.R.id.icon);
        this.summary = root.findViewById(android.R.id.text1);
        this.otherSummary = root.findViewById(android.R.id.text2);
        this.title = root.findViewById(android.R.id.title);
    }

    public static OpEntryBinding bind(View root) {
        return new OpEntryBinding(root);
    }
}
