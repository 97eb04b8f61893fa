/*
 * Dialog click listener whose action is fixed when it is built. A which of 0 forwards a dialog
 * item's intent as a local broadcast, and any other value copies a string buffer's trimmed text to
 * the clipboard. owner and data are cast for each case, so they must match the chosen which or the
 * click throws ClassCastException.
 */
package rikka.appops;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class DialogClickHandler implements DialogInterface.OnClickListener {

    public final int which;
    public final Object data;
    public final Fragment owner;

    public DialogClickHandler(Fragment owner, Object data, int which) {
        this.which = which;
        this.owner = owner;
        this.data = data;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        // Branches on the which given at construction; the i that the dialog passes in is not
        // read.
        switch (which) {
            // Case 0 expects owner to be a BaseDialogFragment and data a DialogItem. It launches the item's
            // target only when one is set.
            case 0: {
                BaseDialogFragment.DialogItem item = (BaseDialogFragment.DialogItem) data;
                Fragment owner = (BaseDialogFragment) this.owner;
                if (item.target != null) {
                    // LocalBroadcastManager delivers only to receivers registered within this
                    // app's process.
                    LocalBroadcastManager.getInstance(owner.requireContext())
                            .sendBroadcast(item.target);
                }
                return;
            }
            default:
                Fragment fragment =  (ClipboardFragment) owner;
                // Trimming strips leading and trailing whitespace, so a buffer holding " a b\n" is
                // copied as "a b".
                StringBuilder buffer = (StringBuilder) data;
                Context context = fragment.getContext();
                ClipboardManager manager = context == null ? null : (ClipboardManager)context.getSystemService(ClipboardManager.class);
                manager.setPrimaryClip(
                        new ClipData(
                                ClipData.newPlainText(
                                        "label", buffer.toString().trim()
                                )
                        )
                );
        }
    }
}
