package rikka.appops;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Shows an unexpected error: the "message" argument, else the "throwable" argument's stack trace.
 * With "show_send", a button sends the stack trace through the share sheet.
 */
public class ErrorDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        Throwable throwable = (Throwable) args.getSerializable("throwable");
        String trace = Log.getStackTraceString(throwable);
        String message = args.getString("message");
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.something_went_wrong)
                .setMessage(message != null ? message : trace)
                .setPositiveButton(android.R.string.ok, null);
        if (args.getBoolean("show_send")) {
            builder.setNeutralButton(R.string.error_dialog_send, (dialog, which) -> startActivity(Intent.createChooser(
                    new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, trace), null)));
        }
        return builder.create();
    }
}
