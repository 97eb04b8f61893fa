/*
 * Fragment for the purchase screen, with the work split between it and a PurchaseFlowPresenter
 * built in the constructor. The presenter answers isPurchased from a lazy check of the fragment's
 * arguments, which also picks the action bar title. onCreateView inflates the purchase layout
 * inside a scroll container and stores its views in presenter.binding. onViewCreated then wires
 * that binding's RecyclerView into a two-column grid and subscribes to the view model's purchases.
 * onViewCreated must therefore run after onCreateView has filled the binding.
 */
package rikka.appops;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PurchaseFragment extends BaseFragment {

    public final PurchaseFlowPresenter controller;
    public static final int initialValue = 0;
    /**
     * Evaluated on the first isPurchased call, so the arguments are read at that point rather than
     * at construction.
     */
    public final Lazy isPurchasedLazy;

    public PurchaseFragment() {
        // Yields true only when arguments exist and the fixed key holds exactly the expected
        // string; missing arguments or a missing key yield false.
        final class PurchasedCheck extends Lambda implements Function0 {

            public PurchasedCheck() {
                super(0);
            }

            @Override
            public final Object invoke() {
                String purchasedValue = null;
                BaseBundle args = PurchaseFragment.this.getArguments();
                if (args != null) {
                    purchasedValue = args.getString("w20WSOgNUPimhdDH");
                }

                // Objects.equals tolerates a null purchasedValue, giving false.
                boolean isPurchased = Objects.equals(purchasedValue, "ABq2WNXSlvSxGa96");
                return isPurchased;

            }
        }

        final Function0 purchasedLambda = new PurchasedCheck();
        this.isPurchasedLazy = LazyKt.lazy(purchasedLambda);

        // Anonymous presenter subclass whose isPurchased unboxes the lazy result.
        this.controller = new PurchaseFlowPresenter(this) {

            @Override
            public final boolean isPurchased() {
                return ((Boolean) PurchaseFragment.this.isPurchasedLazy.getValue()).booleanValue();
            }
        };
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        PurchaseFlowPresenter presenter = this.controller;
        Context context = view.getContext();
        // presenter.binding is assigned in onCreateView; without that call it is not set here.
        RecyclerView recyclerView = presenter.binding.recyclerView;
        // Two columns; PurchaseSpanLookup, built from the presenter, sets each item's span.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setSpanSizeLookup(new PurchaseSpanLookup(presenter));
        recyclerView.setLayoutManager(layoutManager);
        RecyclerViewHelper.setOverScroll(recyclerView, true, true);
        RecyclerViewHelper.setOverScrollInsets(recyclerView, 8.0F, 0.0F, 8.0F, 0.0F, 10);
        // Adds the presenter's decoration, then observes the view model's purchases with
        // PurchaseObserver under the host's view lifecycle owner; the view model comes from
        // viewModelLazy on first access.
        recyclerView.addItemDecoration(new PurchaseListDecoration(context, presenter));
        ((BillingViewModel) presenter.viewModelLazy.getValue()).purchases
                .observe(presenter.host.getViewLifecycleOwner(), new PurchaseObserver(presenter));
    }

    @Override
    public final void setupActionBar(ActionBar actionBar) {
        // Reading isPurchased here forces the lazy argument check if it has not run yet.
        int title = this.controller.isPurchased() ? R.string.my_purchase_change_plan : R.string.billingclient_unlock_title;
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup component, Bundle savedInstanceState) {
        // Outer scroll container; the purchase layout is inflated without attaching and then added
        // to it explicitly.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.border_scrollview, component, false);
        PurchaseFlowPresenter presenter = this.controller;
        View rootView = inflater.inflate(R.layout.billing_client_purchase_fragment, view, false);

        view.addView(rootView);
        // missingId tracks which lookup is in progress, so the exception names the first view not
        // found: if list and progress are found but text1 is not, the message names text1.
        int missingId = android.R.id.list;
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(android.R.id.list);
        if (recyclerView != null) {
            missingId = android.R.id.progress;
            ProgressBar progressBar = (ProgressBar) rootView.findViewById(android.R.id.progress);
            if (progressBar != null) {
                missingId = android.R.id.text1;
                TextView textView = (TextView) rootView.findViewById(android.R.id.text1);
                if (textView != null) {
                    // The layout root is cast to FrameLayout, so the inflated layout's root must
                    // be one.
                    presenter.binding = new PurchaseBinding((FrameLayout) rootView, recyclerView, progressBar, textView);
                    // The list and the status text both start hidden.
                    recyclerView.setVisibility(View.GONE);
                    presenter.binding.statusView.setVisibility(View.GONE);
                    FrameLayout root = presenter.binding.root;
                    // Returns the outer container, not the inflated purchase layout.
                    return view;
                }
            }
        }
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
