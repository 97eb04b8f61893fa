/*
 * Builds the message from the presenter's config on every click, so it follows the current config;
 * nothing is shown while the host has no activity.
 */
package rikka.appops;

import android.app.Activity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Locale;

/**
 * The help row for buying on Google Play: shows config text 3, filled with the name of the
 * download, with its links tappable.
 */
public final class DispatchingClickHandler implements View.OnClickListener {
    public final PurchaseFlowPresenter presenter;

    public DispatchingClickHandler(PurchaseFlowPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view) {
        Activity activity = presenter.host.getActivity();
        if (activity != null) {
            TextView message = new MaterialAlertDialogBuilder(activity)
                    .setMessage(HtmlCompat.fromHtml(String.format(Locale.ENGLISH, presenter.getConfig().getLocalization(3), "download"), 0))
                    .setNeutralButton(android.R.string.ok, null)
                    .show()
                    .findViewById(android.R.id.message);
            // Without a movement method the HTML links would be drawn but would not respond to
            // taps.
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
