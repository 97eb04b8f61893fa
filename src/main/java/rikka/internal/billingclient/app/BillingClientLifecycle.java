/*
 * Wraps a Google Play BillingClient in an AndroidX lifecycle observer: ON_CREATE builds the client
 * and starts its connection, ON_DESTROY ends it if ready. After a successful setup,
 * onBillingSetupFinished requests SKU details for the configured subscription and in-app lists and
 * then queries existing purchases of both types; the asynchronous answers go to callback objects
 * given this instance and a shared map or list. Purchase updates from Play arrive in
 * onPurchasesUpdated, which publishes successful lists and records other results. Consumers read
 * purchases, results and SKU details from the LiveData fields.
 */
package rikka.internal.billingclient.app;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rikka.appops.CompositeCallback;
import rikka.appops.MutableLiveValue;
import rikka.appops.PendingObserver;
import rikka.appops.PurchaseQueryCallback;
import rikka.appops.PurchaseUpdateListener;

// BillingClient lifecycle.
public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * LiveData variant that records in hasValue whether setValue was ever called and hands every
     * observer to super wrapped in a PendingObserver together with this instance.
     */
    public static final class StickyLiveData<T> extends MutableLiveValue<T> {

        /**
         * Becomes true on the first setValue and is never reset here.
         */
        public final AtomicBoolean hasValue = new AtomicBoolean(false);

        @Override
        public final void observe(final LifecycleOwner owner, final Observer<? super T> observer) {
            super.observe(owner, new PendingObserver(this, observer));
        }

        @Override
        public final void setValue(T value) {
            hasValue.set(true);
            super.setValue(value);
        }
    }

    public final Application application;

    /**
     * Null until create() runs; destroy(), acknowledgePurchase and the query methods dereference
     * it, so they require ON_CREATE to have happened first.
     */
    public BillingClient billingClient;

    // Purchase information of users purchases
    public final StickyLiveData<List<Purchase>> purchasesLiveData = new StickyLiveData<>();

    /**
     * Holds the last result from onPurchasesUpdated whose response code was neither 0 nor 1.
     */
    public final StickyLiveData<BillingResult> resultLiveData = new StickyLiveData<>();

    // Purchases we have been updated by a callback
    public final MutableLiveValue<List<Purchase>> purchasesUpdatedLiveData = new MutableLiveValue<>();

    /**
     * Supplied by the caller; a null or empty list skips the matching SKU details query.
     */
    public final List<String> inAppSkus;
    public final List<String> subSkus;

    public BillingClientLifecycle(Application application,
                                  List<String> inAppSkus,
                                  List<String> subSkus) {
        this.application = application;
        this.inAppSkus = inAppSkus;
        this.subSkus = subSkus;
    }

    /**
     * Maps each SKU ID to its details; an empty map is published when a successful query returns a
     * null list.
     */
    public final MutableLiveValue<Map<String, SkuDetails>> skuDetailsLiveData = new MutableLiveValue<>();

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        // The Application is the Context the client is built with, so a null one is rejected
        // before any billing object exists.
        if (application == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }

        billingClient = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build();

        // This instance is the BillingClientStateListener, so the connection outcome arrives in
        // onBillingSetupFinished.
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        // Only a ready client is disconnected.
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    /**
     * Tells Google Play that the purchase with this token was granted; the answer is not used.
     */
    public final void acknowledgePurchase(String purchaseToken) {
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(), result -> {
        });
    }

    /**
     * No reconnect is attempted; the LiveData fields keep their last values.
     */
    @Override
    public final void onBillingServiceDisconnected() {
    }

    /**
     * Each SKU in the list is put into the passed map, replacing any entry with the same ID, and
     * the whole map is then published, so a map shared by several queries grows with each answer.
     * A null result or a code other than 0 (OK) leaves the LiveData untouched.
     */
    public final void onQueryResult(BillingResult result, List<SkuDetails> skuDetailsList, Map<String, SkuDetails> skuDetailsMap) {
        if (result == null) {
            return;
        }
        if (result.getResponseCode() == 0) {
            if (skuDetailsList == null) {
                skuDetailsLiveData.setLatest(Collections.emptyMap());
            } else {
                for (SkuDetails item : skuDetailsList) {
                    // Adding sku item to the queried list.
                    skuDetailsMap.put(item.getSku(), item);
                }
                skuDetailsLiveData.setLatest(skuDetailsMap);
                skuDetailsList.size();
            }
        }
    }

    /**
     * Publishes the same list object, possibly null, to both purchasesLiveData and
     * purchasesUpdatedLiveData.
     */
    public final void handlePurchases(List<Purchase> purchases) {
        purchasesLiveData.setLatest(purchases);
        purchasesUpdatedLiveData.setLatest(purchases);
        if (purchases != null) {
            for (Purchase purchaseItem : purchases) {
                purchaseItem.isAcknowledged();
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result == null) {
            return;
        }
        // Codes follow BillingClient.BillingResponseCode: 0 is OK and 1 is USER_CANCELED; every
        // other code is stored in resultLiveData.
        switch (result.getResponseCode()) {
            case 0:
                if (purchases == null) {
                    handlePurchases(null);
                } else {
                    handlePurchases(purchases);
                }
                break;
            case 1:
                // Response code 1 is not reported.
                break;
            default:
                resultLiveData.setLatest(result);
                break;
        }
    }

    /**
     * Both asynchronous queries start back to back, and their callbacks share one two-slot
     * responseCodes array, pre-filled with Integer.MIN_VALUE, and one ArrayList.
     */
    public final void queryPurchases() {
        // Aggregating purchases into single list.

        int[] responseCodes = {Integer.MIN_VALUE, Integer.MIN_VALUE};
        ArrayList<Purchase> list = new ArrayList<>();
        PurchaseUpdateListener subsCallback = new PurchaseUpdateListener(this, responseCodes, list);

        billingClient.queryPurchasesAsync("subs", subsCallback);
        PurchaseQueryCallback inAppCallback = new PurchaseQueryCallback(this, responseCodes, list);

        billingClient.queryPurchasesAsync("inapp", inAppCallback);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Only a 0 (OK) setup result triggers queries; any other result is ignored here.
        if (billingResult.getResponseCode() == 0) {

            // The billing client is ready. You can query purchases here.

            HashMap<String, SkuDetails> map = new HashMap<>();

            // For gettings sku details, we have different lists of product ID's for
            // subscription and in app purchases.

            List<String> tempEmptyList2 = this.subSkus;
            // One map is shared by both SKU detail callbacks, and each SKU list is copied into a
            // new ArrayList before it goes into the params.
            if (tempEmptyList2 != null && !tempEmptyList2.isEmpty()) {

                SkuDetailsParams params = SkuDetailsParams.newBuilder().setType("subs").setSkusList(new ArrayList<>(tempEmptyList2)).build();
                this.billingClient.querySkuDetailsAsync(params, new CompositeCallback(this, map));
            }
            List<String> tempEmptyList = this.inAppSkus;
            if (tempEmptyList != null && !tempEmptyList.isEmpty()) {
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setType("inapp").setSkusList(new ArrayList<>(tempEmptyList)).build();
                this.billingClient.querySkuDetailsAsync(params, new CompositeCallback(this, map));
            }
            // Purchases are queried right after the SKU detail requests are sent, without waiting
            // for their answers.
            this.queryPurchases();
        }
    }
}
