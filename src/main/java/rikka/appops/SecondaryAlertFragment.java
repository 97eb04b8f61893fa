/*
 * Shows the arguments' title and text in a Material alert dialog that is built on the first start
 * and kept afterwards. Dismissing it finishes the host activity. show() adds the fragment with no
 * container, so the fragment has no view and only owns the dialog. onDestroy takes the listener
 * off before dismissing, so tearing down does not finish the screen.
 */
package rikka.appops;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Alert type 1 of FullScreenAlertDialogActivity: puts itself on the screen and shows its arguments'
 * title and text (Intent.EXTRA_TITLE, Intent.EXTRA_TEXT) as an alert dialog; closing the dialog
 * closes the screen.
 */
public class SecondaryAlertFragment extends BaseFragment implements FullScreenContentHost {
    private AlertDialog dialog;

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Added by tag only, without a container view, so no layout is inflated.
        fragmentManager.beginTransaction().add(this, tag).commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again after every stop and start, so the dialog from the first start is
        // reused rather than a second one being stacked on top.
        if (dialog != null) {
            return;
        }
        // Missing arguments fall back to an empty bundle, which gives a dialog with no title and
        // no message.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        dialog = new MaterialAlertDialogBuilder(requireContext())
                .setTitle(arguments.getCharSequence(Intent.EXTRA_TITLE))
                .setMessage(arguments.getCharSequence(Intent.EXTRA_TEXT))
                .setPositiveButton(R.string.close, null)
                .setOnDismissListener(dialog -> requireActivity().finish())
                .show();
    }

    @Override
    public void onDestroy() {
        if (dialog != null) {
            // The listener is cleared first; otherwise this dismiss would call
            // requireActivity().finish() while the fragment is being destroyed.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }
}
