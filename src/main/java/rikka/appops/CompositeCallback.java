package rikka.appops;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;
import java.util.Map;

import rikka.internal.billingclient.app.BillingClientLifecycle;

/**
 * One class serves two callbacks, and each method casts target and extra to different types. An
 * instance only works as the callback its pair was built for; a wrong pair throws
 * ClassCastException.
 */
public final class CompositeCallback implements SwipeRefreshLayout.OnRefreshListener, SkuDetailsResponseListener {
    public final Object target;
    public final Object extra;

    public CompositeCallback(Object target, Object extra) {
        this.target = target;
        this.extra = extra;
    }

    @Override // com.android.billingclient.api.SkuDetailsResponseListener
    public final void onSkuDetailsResponse(BillingResult result, List<SkuDetails> purchases) {
        BillingClientLifecycle mTarget = (BillingClientLifecycle) target;
        Map mExtra = (Map) extra;
        mTarget.subSkus.size();
        mTarget.onQueryResult(result, purchases, mExtra);
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public final void onRefresh() {
        SwipeRefreshLayout mTarget = (SwipeRefreshLayout) target;
        UsageHistoryFragment2 mExtra = (UsageHistoryFragment2) extra;
        // The spinner is hidden at once (the page shows its own progress), and the history is
        // loaded again through the fragment's view model.
        mTarget.setRefreshing(false);
        mExtra.getViewModel().loadUsage();
    }
}
