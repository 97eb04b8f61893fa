package rikka.appops;

import android.view.View;

/**
 * Kind 0 is the redeem-code row: a tap asks for a code. Kind 1 is the Alipay row: a tap shows how to
 * pay with Alipay (PurchaseDialog).
 */
public final class PaymentClickHandler implements View.OnClickListener {
    public final PurchaseFlowPresenter presenter;
    public final int kind;

    public PaymentClickHandler(PurchaseFlowPresenter presenter, int kind) {
        this.presenter = presenter;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            CodeEntryDialog.show(presenter.host, R.string.redeem_code, true);
        } else {
            new Placeholder().show(presenter.host.getChildFragmentManager(), "PurchaseDialog");
        }
    }
}
