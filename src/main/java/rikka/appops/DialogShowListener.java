/*
 * Finishes setting up an AlertDialog once it appears, with the kind value fixed at construction
 * deciding how owner is cast and used. Kind 0 treats owner as a BaseDialogFragment, makes links in
 * the message text clickable and then hands the dialog to that fragment. Any other kind treats
 * owner as a ConfirmationDialog and takes over the positive button. A wrong owner type for the
 * kind throws ClassCastException when the dialog shows.
 */
package rikka.appops;

import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final DialogOwner owner;
    public final int kind;

    public DialogShowListener(DialogOwner owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        switch (kind) {
            case 0: {
                BaseDialogFragment dialogFragment = (BaseDialogFragment) owner;
                TextView textView = (TextView) dialogFragment.rootView.findViewById(android.R.id.message);

                // findViewById returns null when the root view has no standard message view, so
                // the movement method is only set when it exists.
                if (textView != null) {
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }

                dialogFragment.onDialogShown((AlertDialog) dialog);
                break;
            }
            default: {
                ConfirmationDialog confirmationDialog = (ConfirmationDialog) owner;
                View button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                // The button starts disabled and stays so until other code enables it. Setting a
                // listener directly on the button replaces the dialog's own one, so a click no
                // longer dismisses the dialog by itself.
                button.setEnabled(false);
                button.setOnClickListener(new ClickActionHandler(9, confirmationDialog));
                break;
            }
        }
    }

}
