package rikka.appops;

import android.view.View;

/**
 * Renewal of an Alipay plan: asks for the new order number and has the payment server register it.
 */
public final class IndexedActionListener implements View.OnClickListener {
    public final MyPurchasePresenter presenter;

    public IndexedActionListener(MyPurchasePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view) {
        CodeEntryDialog.show(presenter.fragment, R.string.alipay_order_number, false);
    }
}
