package rikka.appops;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens Google Play's subscription page for this app, where a plan is managed or cancelled.
 */
public final class ManageOnPlayClickHandler implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/account/subscriptions?package=" + view.getContext().getPackageName())));
    }
}
