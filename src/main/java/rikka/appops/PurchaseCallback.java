package rikka.appops;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import rikka.internal.billingclient.app.BillingClientLifecycle;

/**
 * Receives the purchase config for a BillingViewModel. On success the Google Play products of the
 * config are handed to a new billing lifecycle before the config is published, so the purchase
 * rows find both; any failure is published as an error.
 */
public final class PurchaseCallback implements Callback<ConfigData> {
    public final BillingViewModel viewModel;

    public PurchaseCallback(BillingViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onResponse(Call<ConfigData> call, Response<ConfigData> response) {
        ConfigData config = response.body();
        if (!response.isSuccessful() || config == null) {
            ValueEmitter.emitError(viewModel.purchases, new HttpException(response));
            return;
        }
        ArrayList<String> inAppSkus = new ArrayList<>();
        ArrayList<String> subSkus = new ArrayList<>();
        for (ServiceEntry entry : config.googleEntries) {
            (entry.isSubscription() ? subSkus : inAppSkus).add(entry.getSku());
        }
        viewModel.billingLifecycle = new BillingClientLifecycle(AppGlobals.application, inAppSkus, subSkus);
        viewModel.billingLifecycle.create();
        viewModel.purchases.emitNext(config);
    }

    @Override
    public void onFailure(Call<ConfigData> call, Throwable t) {
        ValueEmitter.emitError(viewModel.purchases, t);
    }
}
