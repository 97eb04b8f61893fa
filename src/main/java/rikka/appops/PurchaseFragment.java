package rikka.appops;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Fragment listing purchase options in a two-column grid. Subscription mode holds when a fixed
 * argument key carries one fixed value.
 */
public final class PurchaseFragment extends BaseFragment {

    public final PurchaseFlowPresenter controller;
    public static final int initialValue = 0;
    public final SynchronizedLazy isPurchasedLazy;

    public PurchaseFragment() {
        final class PurchasedCheck extends Lambda implements Function0 {

            public PurchasedCheck() {
                super(0);
            }

            @Override
            public final Object create() {
                // Missing arguments or key leave null, which never equals the expected value, so
                // the mode is false.
                String purchasedValue = null;
                BaseBundle args = PurchaseFragment.this.arguments;
                if (args != null) {
                    purchasedValue = args.getString("w20WSOgNUPimhdDH");
                }

                boolean isPurchased = ViewUtils.safeEquals(purchasedValue, "ABq2WNXSlvSxGa96");
                return isPurchased;

            }
        }

        final Function0 purchasedLambda = new PurchasedCheck();
        // Lazy, so arguments are read on first access rather than in the constructor, before a
        // fragment's arguments are usually attached.
        this.isPurchasedLazy = new SynchronizedLazy(purchasedLambda);

        this.controller = new PurchaseFlowPresenter(this) {

            @Override
            public final boolean isSubscriptionMode() {
                return ((Boolean) PurchaseFragment.this.isPurchasedLazy.getValue()).booleanValue();
            }
        };
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        PurchaseFlowPresenter presenter = this.controller;
        Context context = view.getContext();
        RecyclerView recyclerView = presenter.binding.recyclerView;
        // Two columns; PurchaseSpanLookup decides each item's span.
        GridLayoutManager layoutManager = new GridLayoutManager(2);
        layoutManager.后方鱼雷接近 = new PurchaseSpanLookup(presenter);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerViewHelper.setupEdgeEffect(recyclerView, true, true);
        RecyclerViewHelper.addEdgeSpacing(recyclerView, 8.0F, 0.0F, 8.0F, 0.0F, 10);
        recyclerView.好耶(new PurchaseListDecoration(context, presenter));
        ((PurchaseViewModel) ((ViewModelLazy) presenter.viewModel).getValue()).purchaseState
                .observe(presenter.fragment.getViewOwner(), new PurchaseObserver(0, presenter));
    }

    @Override
    public final void setupActionBar(androidx.appcompat.app.a actionBar) {
        // Title depends on subscription mode.
        int title = this.controller.isSubscriptionMode() ? BillingConstants.my_purchase_change_plan : BillingConstants.billingclient_unlock_title;
        actionBar.诶诶诶(title);
        actionBar.两百米袖子(true);
    }

    /**
     * Inflates the scroll wrapper, adds the purchase layout into it and binds three required
     * children.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup component, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.border_scrollview, component, false);
        PurchaseFlowPresenter presenter = this.controller;
        View rootView = inflater.inflate(BillingLayouts.billing_client_purchase_fragment, view, false);

        view.addView(rootView);
        // missingId follows the lookup in progress, so the exception names the first view not
        // found.
        int missingId = android.R.id.list;
        RecyclerView recyclerView = (RecyclerView) ViewUtils.findChildViewById(rootView, android.R.id.list);
        if (recyclerView != null) {
            missingId = android.R.id.progress;
            ProgressBar progressBar = (ProgressBar) ViewUtils.findChildViewById(rootView, android.R.id.progress);
            if (progressBar != null) {
                missingId = android.R.id.text1;
                TextView textView = (TextView) ViewUtils.findChildViewById(rootView, android.R.id.text1);
                if (textView != null) {
                    presenter.binding = new PurchaseBinding((FrameLayout) rootView, recyclerView, progressBar, textView);
                    // The list and status view start hidden.
                    recyclerView.setVisibility(View.GONE);
                    presenter.binding.statusView.setVisibility(View.GONE);
                    FrameLayout root = presenter.binding.root;
                    // Returns the outer wrapper, not the inner purchase layout.
                    return view;
                }
            }
        }
        String resourceName = rootView.getResources().getResourceName(missingId);
        // Thrown when any of the list, progress or text1 views is absent.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
