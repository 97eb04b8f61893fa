package rikka.internal.billingclient.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rikka.appops.BillingConnection;
import rikka.appops.BillingLogs;
import rikka.appops.ClipboardToggleListener;
import rikka.appops.CompositeCallback;
import rikka.appops.ItemInfo;
import rikka.appops.LifecycleHolder;
import rikka.appops.LifecycleListener;
import rikka.appops.Listener2;
import rikka.appops.Log2;
import rikka.appops.MutableLiveValue;
import rikka.appops.PendingObserver;
import rikka.appops.PlayServiceConnection;
import rikka.appops.PurchaseBroadcastManager;
import rikka.appops.PurchaseBroadcastReceiver;
import rikka.appops.PurchaseQueryCallback;
import rikka.appops.PurchaseRecord;
import rikka.appops.PurchaseUpdateListener;
import rikka.appops.PurchasesUpdatedCallback;
import rikka.appops.SkuQueryParams;
import rikka.appops.Tag;
import rikka.appops.ValueObserver;

// BillingClient lifecycle.
public class BillingClientLifecycle implements LifecycleListener, PurchasesUpdatedCallback, Listener2 {

    /**
     * Records whether any value was ever set. hasValue turns true on the first setValue and
     * nothing in this class resets it. Every observer is wrapped in a PendingObserver.
     */
    public static final class StickyLiveData<T> extends MutableLiveValue<T> {

        public final AtomicBoolean hasValue = new AtomicBoolean(false);

        @Override
        public final void observe(final LifecycleHolder owner, final ValueObserver<? super T> observer) {
            super.observe(owner, new PendingObserver(this, observer));
        }

        @Override
        public final void setValue(T value) {
            hasValue.set(true);
            super.setValue(value);
        }
    }

    public final Application application;

    public BillingConnection billingClient;

    // Purchase information of users purchases
    public final StickyLiveData<List<PurchaseRecord>> purchasesLiveData = new StickyLiveData<>();

    /**
     * Receives the results of onPurchasesUpdated whose code is neither 0 nor 1.
     */
    public final StickyLiveData<Tag> resultLiveData = new StickyLiveData<>();

    // Purchases we have been updated by a callback
    public final MutableLiveValue<List<PurchaseRecord>> purchasesUpdatedLiveData = new MutableLiveValue<>();

    /**
     * Either SKU list may be null or empty, in which case onEvent skips that query.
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

    public final MutableLiveValue<Map<String, ItemInfo>> skuDetailsLiveData = new MutableLiveValue<>();

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        // Checked at ON_CREATE, before any client is built.
        if (application == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }

        billingClient = new BillingConnection(true, application, this);

        if (!billingClient.isReady()) {
            if (billingClient.isReady()) {
                Log2.info("BillingClient", "Service connection is valid. No need to re-initialize.");
                onEvent(BillingLogs.CONNECTION_VALID);
            } else if (billingClient.connectionState == 1) {
                Log2.warn("BillingClient", "Client is already in the process of connecting to billing service.");
                onEvent(BillingLogs.CONNECTING);
            } else if (billingClient.connectionState == 3) {
                Log2.warn("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
                onEvent(BillingLogs.CLIENT_CLOSED);
            } else {
                // Set to connecting before binding, so a second call sees 1 and does not bind
                // again.
                billingClient.connectionState = 1;
                PurchaseBroadcastManager broadcastManager = billingClient.broadcastManager;
                PurchaseBroadcastReceiver receiver = (PurchaseBroadcastReceiver) broadcastManager.receiver;
                Context context = (Context) broadcastManager.context;
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // The registered flag keeps the PURCHASES_UPDATED receiver from being registered
                // twice.
                if (!receiver.registered) {
                    context.registerReceiver((PurchaseBroadcastReceiver) receiver.manager.receiver, filter);
                    receiver.registered = true;
                }
                Log2.info("BillingClient", "Starting in-app billing setup.");
                billingClient.serviceConnection = new PlayServiceConnection(billingClient, this);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                List<ResolveInfo> queryIntentServices = billingClient.context.getPackageManager().queryIntentServices(intent, 0);
                // Only the first resolved service is used, and only when it belongs to
                // com.android.vending and has a class name.
                if (queryIntentServices != null && !queryIntentServices.isEmpty()) {
                    ResolveInfo resolveInfo = queryIntentServices.get(0);
                    if (resolveInfo.serviceInfo != null) {
                        String str1 = resolveInfo.serviceInfo.packageName;
                        String str2 = resolveInfo.serviceInfo.name;
                        if ("com.android.vending".equals(str1) && str2 != null) {
                            ComponentName componentName = new ComponentName(str1, str2);
                            Intent intent2 = new Intent(intent);
                            intent2.setComponent(componentName);
                            intent2.putExtra("playBillingLibraryVersion", billingClient.libraryVersion);
                            // Flag 1 is Context.BIND_AUTO_CREATE. On success this returns with the
                            // state still 1.
                            if (billingClient.context.bindService(intent2, billingClient.serviceConnection, 1)) {
                                Log2.info("BillingClient", "Service was bonded successfully.");
                                return;
                            }
                            Log2.warn("BillingClient", "Connection to Billing service is blocked.");
                        } else {
                            Log2.warn("BillingClient", "The device doesn't have valid Play Store.");
                        }
                    }
                }
                // Every failed path ends here: the state goes back to 0 and SERVICE_UNAVAILABLE
                // goes through onEvent, so subclasses see the failure.
                billingClient.connectionState = 0;
                Log2.info("BillingClient", "Billing service unavailable on device.");
                onEvent(BillingLogs.SERVICE_UNAVAILABLE);
            }
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        // Teardown runs only when the client is ready. Otherwise the state is left as it is rather
        // than set to 3.
        if (billingClient.isReady()) {
            try {
                try {
                    billingClient.broadcastManager.unregister();
                    if (billingClient.serviceConnection != null) {
                        PlayServiceConnection serviceConnection = billingClient.serviceConnection;
                        // Clears the listener and sets disposed under the connection's lock so
                        // they change together.
                        synchronized (serviceConnection.lock) {
                            serviceConnection.listener = null;
                            serviceConnection.disposed = true;
                        }
                    }
                    // Unbinds only when a service was obtained. If not, serviceConnection stays
                    // set.
                    if (billingClient.serviceConnection != null && billingClient.service != null) {
                        Log2.info("BillingClient", "Unbinding from service.");
                        billingClient.context.unbindService(billingClient.serviceConnection);
                        billingClient.serviceConnection = null;
                    }
                    billingClient.service = null;
                    if (billingClient.executorService != null) {
                        billingClient.executorService.shutdownNow();
                        billingClient.executorService = null;
                    }
                } catch (Exception e) {
                    String valueOf = String.valueOf(e);
                    // The capacity is 48 because that is the length of the fixed prefix, with room
                    // added for the exception text.
                    Log2.warn("BillingClient", new StringBuilder(valueOf.length() + 48).append("There was an exception while ending connection: ").append(valueOf).toString());
                }
            } finally {
                // In finally so the client is marked closed (3) even if teardown threw. A closed
                // client can't be reused, and create builds a new one.
                billingClient.connectionState = 3;
            }
        }
    }

    @Override
    public final void onDisconnected() {
    }

    /**
     * A null result is ignored and only code 0 publishes. A null list publishes an empty map.
     * Otherwise the items are merged into the given map by SKU, a repeated SKU replacing the
     * earlier item, and that same map is published.
     */
    public final void onQueryResult(Tag result, ArrayList<ItemInfo> skuDetailsList, Map<String, ItemInfo> skuDetailsMap) {
        if (result == null) {
            return;
        }
        if (result.responseCode == 0) {
            if (skuDetailsList == null) {
                skuDetailsLiveData.setLatest(Collections.emptyMap());
            } else {
                for (ItemInfo item : skuDetailsList) {
                    // Adding sku item to the queried list.
                    skuDetailsMap.put(item.getSku(), item);
                }
                skuDetailsLiveData.setLatest(skuDetailsMap);
                skuDetailsList.size();
            }
        }
    }

    /**
     * The same list, possibly null, goes to both live values.
     */
    public final void handlePurchases(List<PurchaseRecord> purchases) {
        purchasesLiveData.setLatest(purchases);
        purchasesUpdatedLiveData.setLatest(purchases);
        if (purchases != null) {
            for (PurchaseRecord purchaseItem : purchases) {
                purchaseItem.json.optBoolean("acknowledged", true);
            }
        }
    }

    @Override
    public void onPurchasesUpdated(Tag result, ArrayList<PurchaseRecord> purchases) {
        if (result == null) {
            return;
        }
        // Code 0 publishes the purchases (null allowed), 1 is dropped, and every other code goes
        // to resultLiveData.
        switch (result.responseCode) {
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
     * Both callbacks share one two-slot responseCodes array, each slot starting at
     * Integer.MIN_VALUE, and one list, so subs and inapp purchases end up together.
     */
    public final void queryPurchases() {
        // Aggregating purchases into single list.

        int[] responseCodes = {Integer.MIN_VALUE, Integer.MIN_VALUE};
        ArrayList<PurchaseRecord> list = new ArrayList<>();
        PurchaseUpdateListener subsCallback = new PurchaseUpdateListener(this, responseCodes, list);

        billingClient.queryPurchases("subs", subsCallback);
        PurchaseQueryCallback inAppCallback = new PurchaseQueryCallback(this, responseCodes, list);

        billingClient.queryPurchases("inapp", inAppCallback);
    }

    @Override
    public void onEvent(Tag billingResult) {
        // Non-zero results do nothing in this class.
        if (billingResult.responseCode == 0) {

            // The billing client is ready. You can query purchases here.

            HashMap<String, ItemInfo> map = new HashMap<>();

            // For gettings sku details, we have different lists of product ID's for
            // subscription and in app purchases.

            List<String> tempEmptyList2 = this.subSkus;
            if (tempEmptyList2 != null && !tempEmptyList2.isEmpty()) {

                SkuQueryParams params;
                SkuQueryParams.Builder builder = new SkuQueryParams.Builder();
                builder.skuType = "subs";
                builder.skuList = new ArrayList<>(tempEmptyList2);
                params = builder.build();
                this.billingClient.querySkuDetails(params, new CompositeCallback(this, map));
            }
            List<String> tempEmptyList = this.inAppSkus;
            if (tempEmptyList != null && !tempEmptyList.isEmpty()) {
                SkuQueryParams params;
                SkuQueryParams.Builder builder = new SkuQueryParams.Builder();
                builder.skuType = "inapp";
                builder.skuList = new ArrayList<>(tempEmptyList);
                params = builder.build();
                this.billingClient.querySkuDetails(params, new ClipboardToggleListener(this, map));
            }
            // Purchases are queried even when no SKU lists were given.
            this.queryPurchases();
        }
    }
}
