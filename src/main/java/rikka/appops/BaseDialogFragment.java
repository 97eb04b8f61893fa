package rikka.appops;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * A dialog fragment over a Material alert dialog: a subclass fills the builder (onBuildDialog),
 * gives its content view (onCreateView) and sets it up once the dialog exists (onViewCreated).
 * DialogItem builds a plain message dialog whose buttons send local broadcasts.
 */
public class BaseDialogFragment extends AppCompatDialogFragment {
    public static final String TAG = "BaseDialogFragment";

    public void onBuildDialog(MaterialAlertDialogBuilder builder) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        builder.setMessage(arguments.getCharSequence("message"));
        Intent positive = arguments.getParcelable("positive_intent");
        builder.setPositiveButton(arguments.getCharSequence("positive_text"), (dialog, which) -> send(positive));
        Intent negative = arguments.getParcelable("negative_intent");
        builder.setNegativeButton(arguments.getCharSequence("negative_text"), (dialog, which) -> send(negative));
    }

    private void send(Intent intent) {
        if (intent != null) {
            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
        }
    }

    public View onCreateView(LayoutInflater inflater) {
        return getLayoutRes() != 0 ? inflater.inflate(getLayoutRes(), null) : null;
    }

    public void onViewCreated(AlertDialog dialog, View view) {
        onViewCreated(view);
    }

    /** The content layout of a dialog that gives one (0: none). */
    public int getLayoutRes() {
        return 0;
    }

    /** Sets up the content view made from getLayoutRes. */
    public void onViewCreated(View view) {
    }

    /** Called when the shown dialog starts, with its buttons in place. */
    public void onStart(AlertDialog dialog) {
    }

    @Override
    public void onStart() {
        super.onStart();
        onStart((AlertDialog) getDialog());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
        View view = onCreateView(LayoutInflater.from(builder.getContext()));
        if (view != null) {
            builder.setView(view);
        }
        onBuildDialog(builder);
        AlertDialog dialog = builder.create();
        if (view != null) {
            onViewCreated(dialog, view);
        }
        return dialog;
    }

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, null);
    }

    /**
     * The message dialog's text and buttons, with the intent each button sends; target is the
     * intent of one button (DialogClickHandler).
     */
    public static class DialogItem {
        public CharSequence message;
        public CharSequence positiveText;
        public Intent positiveIntent;
        public CharSequence negativeText;
        public Intent negativeIntent;
        public Intent target;

        public BaseDialogFragment build() {
            Bundle arguments = new Bundle();
            arguments.putCharSequence("message", message);
            arguments.putCharSequence("positive_text", positiveText);
            arguments.putParcelable("positive_intent", positiveIntent);
            arguments.putCharSequence("negative_text", negativeText);
            arguments.putParcelable("negative_intent", negativeIntent);
            BaseDialogFragment fragment = new BaseDialogFragment();
            fragment.setArguments(arguments);
            return fragment;
        }
    }
}
