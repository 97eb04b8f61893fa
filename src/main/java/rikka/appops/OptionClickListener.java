package rikka.appops;

import android.view.View;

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
        // Without the dialog the item is removed at once. With the dialog, its only button passes
        // callback to ClickAction.
        if (!z) {
            callback.removeItem();
            return;
        }
        DialogBuilder builder = new DialogBuilder(view.getContext());
        builder.setMessageRes(R.string.do_not_show_again_dialog_message);
        builder.setNeutralButtonRes(android.R.string.ok, new ClickAction(1, callback));
        builder.setCancelButton(null);
        builder.show();
    }
}
