package rikka.appops;

import android.view.View;

import com.android.billingclient.api.SkuDetails;

/**
 * A Google Play plan row: a tap starts buying that product.
 */
public final class SubscribeClickHandler implements View.OnClickListener {
    public final PurchaseFlowPresenter presenter;
    public final SkuDetails details;

    public SubscribeClickHandler(PurchaseFlowPresenter presenter, SkuDetails details) {
        this.presenter = presenter;
        this.details = details;
    }

    @Override
    public void onClick(View view) {
        presenter.launchPurchase(details);
    }
}
