/*
 * Bundles the four views of the purchase screen into final fields, set once in the constructor, so
 * PurchaseObserver can switch between the progress bar, the status text and the list.
 */
package rikka.appops;

import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The views of billing_client_purchase_fragment.
 */
public final class PurchaseBinding {
    /**
     * root also gives the Context that PurchaseObserver uses to format the failure text.
     */
    public final FrameLayout root;
    public final RecyclerView recyclerView;
    public final ProgressBar progressBar;
    public final TextView statusView;

    public PurchaseBinding(FrameLayout root, RecyclerView recyclerView, ProgressBar progressBar, TextView statusView) {
        this.root = root;
        this.recyclerView = recyclerView;
        this.progressBar = progressBar;
        this.statusView = statusView;
    }
}
