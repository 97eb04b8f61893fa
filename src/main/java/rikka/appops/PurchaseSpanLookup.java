package rikka.appops;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Feature cards take one of the two columns; headers and rows take the whole width.
 */
public final class PurchaseSpanLookup extends GridLayoutManager.SpanSizeLookup {
    public final PurchaseFlowPresenter presenter;

    public PurchaseSpanLookup(PurchaseFlowPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getSpanSize(int position) {
        return presenter.getAdapter().items.get(position) instanceof FeatureItem ? 1 : 2;
    }
}
