package rikka.internal.billingclient.app;

import java.util.ArrayList;
import java.util.List;

import rikka.appops.BinaryFunction;
import rikka.appops.EmptyLists;
import rikka.appops.PurchaseRecord;
import rikka.appops.Tag;
import rikka.appops.UnaryFunction;
import rikka.appops.UnitSingleton;
import rikka.appops.app.AppOpsApplication;

/**
 * Built with empty SKU lists, so a ready client queries only purchases. Results are forwarded to
 * the two callbacks, either of which may be null.
 */
public final class GoogleBillingHelperImpl$checkOnce$billingLifecycle$1 extends BillingClientLifecycle {

    public final UnaryFunction<Tag, UnitSingleton> onStateChanged;
    public final BinaryFunction<Tag, List<PurchaseRecord>, UnitSingleton> onPurchasesLoaded;

    public GoogleBillingHelperImpl$checkOnce$billingLifecycle$1(AppOpsApplication application, UnaryFunction<Tag, UnitSingleton> onStateChanged, BinaryFunction<Tag, List<PurchaseRecord>, UnitSingleton> onPurchasesLoaded) {
        super(application, EmptyLists.INSTANCE, EmptyLists.INSTANCE);

        this.onStateChanged = onStateChanged;
        this.onPurchasesLoaded = onPurchasesLoaded;
    }

    @Override
    public final void onPurchasesUpdated(Tag result, ArrayList<PurchaseRecord> purchases) {
        // The superclass publishes first. The callback then gets the raw result and purchases for
        // every code, including 1 and a null list.
        super.onPurchasesUpdated(result, purchases);

        BinaryFunction<Tag, List<PurchaseRecord>, UnitSingleton> onPurchasesLoaded = this.onPurchasesLoaded;
        if (onPurchasesLoaded != null) onPurchasesLoaded.invoke(result, purchases);
    }

    @Override
    public final void onEvent(Tag billingResult) {
        if (billingResult.responseCode == 0) {
            // Billing service 链接 成功
            queryPurchases();
        } else {
            // Any non-zero result tears the client down. destroy acts only on a ready client.
            destroy();
        }
        // Invoked after queryPurchases or destroy has run.
        UnaryFunction<Tag, UnitSingleton> onStateChanged = this.onStateChanged;
        if (onStateChanged != null) onStateChanged.invoke(billingResult);
    }
}
