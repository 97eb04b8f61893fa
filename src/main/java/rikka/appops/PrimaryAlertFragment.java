package rikka.appops;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Alert type 0 of FullScreenAlertDialogActivity: a full-screen page with the title and text of its
 * arguments (Intent.EXTRA_TITLE, Intent.EXTRA_TEXT); its button closes the screen.
 */
public class PrimaryAlertFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.full_screen_alert, container, false);
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        ((TextView) view.findViewById(android.R.id.title)).setText(arguments.getCharSequence(Intent.EXTRA_TITLE));
        ((TextView) view.findViewById(android.R.id.message)).setText(arguments.getCharSequence(Intent.EXTRA_TEXT));
        view.findViewById(android.R.id.button1).setOnClickListener(v -> requireActivity().finish());
        return view;
    }
}
