package rikka.appops;

import android.view.View;

/**
 * Kind 0 is the Google Play row shown while no product details are loaded: a tap starts a purchase
 * with no details, which tells the user the product list isn't loaded. Kind 1 is the row for an
 * Alipay order already paid: a tap asks for its order number.
 */
public final class MenuClickHandler implements View.OnClickListener {
    public final PurchaseFlowPresenter presenter;
    public final int kind;

    public MenuClickHandler(PurchaseFlowPresenter presenter, int kind) {
        this.presenter = presenter;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            presenter.launchPurchase(null);
        } else {
            CodeEntryDialog.show(presenter.host, R.string.alipay_order_number, false);
        }
    }
}
