package rikka.appops;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The which value picks the action; the index of the clicked button is ignored.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {

    public final int which;
    public final Object data;
    public final androidx.fragment.app.d owner;

    public DialogClickHandler(Dialog2 owner, Object data, int which) {
        this.which = which;
        this.owner = owner;
        this.data = data;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        switch (which) {
            // Case 0 expects owner to be a Dialog2 and data a DialogItem. It launches the item's
            // target only when one is set.
            case 0: {
                Dialog2.DialogItem item = (Dialog2.DialogItem) data;
                androidx.fragment.app.d owner = (Dialog2) this.owner;
                String tag = Dialog2.TAG;
                if (item.target != null) {
                    ActivityLauncher.from(owner.j())
                            .launch(item.target);
                }
                return;
            }
            // Any other value expects owner to be a ClipboardFragment and data a StringBuilder, or
            // the casts throw. It copies the trimmed text as plain text.
            default:
                androidx.fragment.app.d fragment =  (ClipboardFragment) owner;
                StringBuilder buffer = (StringBuilder) data;
                int mLines = ClipboardFragment.ID;
                Context context = fragment.没收透明桌子三号();
                ClipboardManager manager = context == null ? null : (ClipboardManager)context.getSystemService(ClipboardManager.class);
                manager.setPrimaryClip(
                        new ClipData(
                                ClipData.newPlainText(
                                        "label", StringUtils.trim(buffer).toString()
                                )
                        )
                );
        }
    }
}
