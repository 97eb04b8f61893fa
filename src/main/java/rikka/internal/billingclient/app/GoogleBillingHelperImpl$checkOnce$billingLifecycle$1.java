package rikka.internal.billingclient.app;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import rikka.appops.app.AppOpsApplication;

/**
 * Built with empty SKU lists, so a ready client queries only purchases. Results are forwarded to
 * the two callbacks, either of which may be null.
 */
public final class GoogleBillingHelperImpl$checkOnce$billingLifecycle$1 extends BillingClientLifecycle {

    public final Function1<BillingClientLifecycle, Unit> onStateChanged;
    public final Function2<BillingClientLifecycle, List<Purchase>, Unit> onPurchasesLoaded;

    public GoogleBillingHelperImpl$checkOnce$billingLifecycle$1(AppOpsApplication application, Function1<BillingClientLifecycle, Unit> onStateChanged, Function2<BillingClientLifecycle, List<Purchase>, Unit> onPurchasesLoaded) {
        super(application, CollectionsKt.emptyList(), CollectionsKt.emptyList());

        this.onStateChanged = onStateChanged;
        this.onPurchasesLoaded = onPurchasesLoaded;
    }

    @Override
    public final void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // The superclass publishes first. The callback then gets the purchases for every code,
        // including 1 and a null list.
        super.onPurchasesUpdated(result, purchases);

        Function2<BillingClientLifecycle, List<Purchase>, Unit> onPurchasesLoaded = this.onPurchasesLoaded;
        if (onPurchasesLoaded != null) onPurchasesLoaded.invoke(this, purchases);
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            // Billing service 链接 成功
            queryPurchases();
        } else {
            // Any non-zero result tears the client down. destroy acts only on a ready client.
            destroy();
        }
        // Invoked after queryPurchases or destroy has run.
        Function1<BillingClientLifecycle, Unit> onStateChanged = this.onStateChanged;
        if (onStateChanged != null) onStateChanged.invoke(this);
    }
}
