/*
 * Keeps an emitter for purchase data. On construction it asks the global payment service for
 * purchase info about the application's package, and the reply goes to a PurchaseCallback bound to
 * this model.
 */
package rikka.appops;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import rikka.internal.billingclient.api.PaymentService;
import rikka.internal.billingclient.app.BillingClientLifecycle;

public final class BillingViewModel extends ViewModel {
    public BillingClientLifecycle billingLifecycle;
    public final ValueEmitter<ConfigData> purchases = new ValueEmitter<>();
    /**
     * This is the same emitter object as purchases, exposed under a raw type.
     */
    public final ValueEmitter purchaseData = purchases;
    
    public BillingViewModel() {
        Context instance;
        PaymentService service = AppGlobals.paymentService;
        if(service == null)
            service = null;

        instance = AppGlobals.application;
        if(instance == null)
            instance = null;

        service.getPurchaseInfo(instance.getPackageName())
                .enqueue(new PurchaseCallback(this));
    }
}
