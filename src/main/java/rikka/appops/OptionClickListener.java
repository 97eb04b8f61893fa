package rikka.appops;

import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class OptionClickListener implements View.OnClickListener {
    public final boolean showDialog;
    public final PreferenceItemHolder callback;

    public OptionClickListener(boolean showDialog, PreferenceItemHolder callback) {
        this.showDialog = showDialog;
        this.callback = callback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        boolean z = this.showDialog;
        // Without the dialog the item is removed at once. With the dialog, its OK button removes it
        // and cancel keeps it.
        if (!z) {
            callback.removeItem();
            return;
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(view.getContext());
        builder.setMessage(R.string.do_not_show_again_dialog_message);
        builder.setNeutralButton(android.R.string.ok, (dialog, which) -> callback.removeItem());
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
}
