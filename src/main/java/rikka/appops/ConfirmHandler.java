package rikka.appops;

import android.content.DialogInterface;

/**
 * A dialog's positive-button action that a view's click also runs (ClickDispatcher's default
 * branch presses it for the dialog).
 */
public abstract class ConfirmHandler implements DialogInterface.OnClickListener {
    public DialogInterface dialog;
}
