package rikka.appops;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One choice row (a CheckedTextView) of a mode dialog, added to the dialog's row container.
 */
public final class CheckItemHolder {
    public final View root;

    public CheckItemHolder(View root) {
        this.root = root;
    }

    public static CheckItemHolder inflate(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.mode_dialog_item, parent, false);
        parent.addView(view);
        return new CheckItemHolder(view);
    }
}
