package rikka.appops;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The "open Google Play" row: shows this app's page in the Play Store.
 */
public final class DispatchingAction implements View.OnClickListener {
    public final PurchaseFlowPresenter presenter;

    public DispatchingAction(PurchaseFlowPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view) {
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + view.getContext().getPackageName()))
                .setPackage("com.android.vending"));
    }
}
