/*
 * Builds a dialog from three fragment arguments (key, label, timeout): an HTML message that embeds
 * the app label and a clickable link, a negative button labelled with the app label and wired to
 * ButtonClickListener, and a positive close button. onCreate must run first, because onBuildDialog
 * and onStart read the appLabel and timeout fields it fills. onStart then makes the link tappable
 * and passes both buttons to DialogHelper.setButtonAction.
 */
package rikka.appops;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class BackgroundBehaviorDialog extends BaseDialogFragment {
    public static final int DEFAULT_VALUE = 0;
    public String appKey;
    public String appLabel;
    public int timeout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The caller must store the arguments under exactly these prefixed keys; a missing timeout
        // reads as 0 through getInt's default, which skips the countdown in onStart.
        this.appKey = arguments.getString("BackgroundBehaviorDialog:key");
        this.appLabel = arguments.getString("BackgroundBehaviorDialog:label");
        this.timeout = arguments.getInt("BackgroundBehaviorDialog:timeout");
    }

    @Override // rikka.appops.BaseDialogFragment
    public final void onBuildDialog(MaterialAlertDialogBuilder builder) {
        builder.setTitle(R.string.manufacturer_restriction_dialog_title);
        Object[] objArr = new Object[2];
        String str = this.appLabel;
        objArr[0] = str;
        // The link goes in as the second format argument; the parsed Spanned keeps the link span.
        objArr[1] = "<b><a href=\"https://dontkillmyapp.com/\">dontkillmyapp.com</a></b>";
        // The label is substituted before parsing, so any markup inside the label is parsed as
        // HTML along with the link.
        Spanned spannedFromHtml = HtmlCompat.fromHtml(getString(R.string.manufacturer_restriction_dialog_message, objArr), 512, null, null);
        builder.setMessage(spannedFromHtml);
        Object[] objArr2 = new Object[1];
        String str2 = this.appLabel;
        objArr2[0] = str2;
        builder.setNegativeButton(getString(R.string.manufacturer_restriction_dialog_ignore, objArr2), new ButtonClickListener(0, this));
        builder.setPositiveButton(R.string.close, null);
    }

    @Override // rikka.appops.BaseDialogFragment
    public final void onStart(AlertDialog dialog) {
        // Touching outside no longer dismisses the dialog.
        dialog.setCanceledOnTouchOutside(false);
        // The message view can be absent, hence the null check; without LinkMovementMethod the
        // anchor in the Spanned would not respond to taps.
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // A timeout of 0 skips the countdown on the "ignore" button. -2 is the negative button and
        // -1 the positive one.
        if (this.timeout != 0) {
            Button buttonNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            int i = this.timeout;
            Object[] objArr = new Object[1];
            // Both branches yield appLabel itself, so a null label is passed on unchanged.
            objArr[0] = this.appLabel != null ? this.appLabel : null;
            DialogHelper.setButtonAction(buttonNegative, i, getString(R.string.manufacturer_restriction_dialog_ignore, objArr));
        }
        // The close button always gets the value 3, whatever the timeout is.
        DialogHelper.setButtonAction(dialog.getButton(DialogInterface.BUTTON_POSITIVE), 3, getString(R.string.close));
    }

    /**
     * No extra view setup is needed here, so the hook is left empty.
     */
    @Override // rikka.appops.BaseDialogFragment
    public final void onViewCreated(AlertDialog dialog, View view) {
    }
}
