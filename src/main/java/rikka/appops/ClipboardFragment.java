package rikka.appops;

import android.content.ClipData;
import android.content.ClipboardManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * The app-detail debug dialog: the shown app's ops as text, with a button that copies them.
 */
public final class ClipboardFragment extends BaseDialogFragment {

    @Override
    public void onBuildDialog(MaterialAlertDialogBuilder builder) {
        OpsPresenter presenter = ((AppDetailFragment) getParentFragmentManager().findFragmentById(R.id.fragment_container)).getAdapterViewModel();
        String text = String.valueOf(presenter.packageOps);
        builder.setMessage(text);
        builder.setPositiveButton(android.R.string.copy, (dialog, which) -> requireContext().getSystemService(ClipboardManager.class)
                .setPrimaryClip(ClipData.newPlainText("label", text)));
    }
}
