/*
 * Reads the views through presenter.binding on each change, so it always acts on the presenter's
 * current binding; statuses other than 1 and 2 leave the views as they are.
 */
package rikka.appops;

import android.view.View;

import androidx.lifecycle.Observer;

/**
 * Shows the purchase config's state on the purchase screen: the rows once it is loaded, the
 * reason when loading failed.
 */
public final class PurchaseObserver implements Observer<Resource<? extends ConfigData>> {
    public final PurchaseFlowPresenter presenter;

    public PurchaseObserver(PurchaseFlowPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onChanged(Resource<? extends ConfigData> resource) {
        PurchaseBinding binding = presenter.binding;
        if (resource.status == 1) {
            binding.progressBar.setVisibility(View.GONE);
            binding.statusView.setVisibility(View.GONE);
            // The adapter is attached only on the first success, so later successes reuse the one
            // already set instead of attaching it again.
            if (binding.recyclerView.getAdapter() == null) {
                binding.recyclerView.setAdapter(presenter.getAdapter());
            }
            binding.recyclerView.setVisibility(View.VISIBLE);
        } else if (resource.status == 2) {
            binding.progressBar.setVisibility(View.GONE);
            binding.recyclerView.setVisibility(View.GONE);
            // String.valueOf turns a null error into the text "null" instead of throwing.
            binding.statusView.setText(binding.root.getContext().getString(R.string.billingclient_load_failed, String.valueOf(resource.error)));
            binding.statusView.setVisibility(View.VISIBLE);
        }
    }
}
