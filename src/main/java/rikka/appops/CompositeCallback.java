package rikka.appops;

import androidx.preference.Preference;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Map;

import rikka.internal.billingclient.app.BillingClientLifecycle;

/**
 * One class serves three callbacks, and each method casts target and extra to different types. An
 * instance only works as the callback its pair was built for; a wrong pair throws
 * ClassCastException.
 */
public final class CompositeCallback implements SwipeRefreshLayout.OnRefreshListener, Preference.OnPreferenceChangeListener, QueryResultListener {
    public final Object target;
    public final Object extra;

    public CompositeCallback(Object target, Object extra) {
        this.target = target;
        this.extra = extra;
    }

    @Override // rikka.appops.QueryResultListener
    public final void deliver(BillingResponse result, ArrayList purchases) {
        BillingClientLifecycle mTarget = (BillingClientLifecycle) target;
        Map mExtra = (Map) extra;
        mTarget.subSkus.size();
        mTarget.onQueryResult(result, purchases, mExtra);
    }

    @Override // androidx.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        androidx.fragment.app.d mTarget = (SettingsFragment) target;
        Preference.OnPreferenceChangeListener mExtra = (Preference.OnPreferenceChangeListener) extra;
        // Runs only when the new value is exactly Boolean.TRUE. The wrapped listener's result
        // still decides whether the change is kept.
        if (MathUtils.equal(obj, Boolean.TRUE)) {
            mTarget.趴在地板上(R.string.new_app_behavior);
            mTarget.没收尾巴();
        }
        return mExtra.onPreferenceChange(preference, obj);
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public final void onRefresh() {
        SwipeRefreshLayout mTarget = (SwipeRefreshLayout) target;
        MainListFragment mExtra = (MainListFragment) extra;
        // The spinner is hidden at once, and the refresh itself is requested through the view
        // model for this fragment's key.
        mTarget.setRefreshing(false);
        mExtra.getViewModel().setRefreshing(mExtra.getKey(), true);
    }
}
