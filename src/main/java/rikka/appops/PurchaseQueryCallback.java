/*
 * Joins two asynchronous purchase queries through a shared int[2] and list. Each side writes its
 * response code into its slot, and the callback that finds the other slot no longer
 * Integer.MIN_VALUE passes the list on. Locking the lifecycle keeps the two callbacks from
 * interleaving.
 */
package rikka.appops;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.ArrayList;
import java.util.List;

import rikka.internal.billingclient.app.BillingClientLifecycle;

/**
 * The in-app half of BillingClientLifecycle.queryPurchases: fills the second result slot and, once
 * the first (subscriptions, PurchaseUpdateListener) is filled too, hands the joined list on.
 */
public final class PurchaseQueryCallback implements PurchasesResponseListener {
   public final BillingClientLifecycle lifecycle;
   public final int[] results;
   public final List purchases;

   public PurchaseQueryCallback(BillingClientLifecycle lifecycle, int[] results, ArrayList purchases) {
      this.lifecycle = lifecycle;
      this.results = results;
      this.purchases = purchases;
   }

   @Override
   public final void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
      synchronized(lifecycle) {
         results[1] = result.getResponseCode();
         if (results[1] == 0) {
            purchases.addAll(list);
         }
         if (results[0] != Integer.MIN_VALUE) {
            // A code of 0 (OK) on either side passes the joined list. For example, subscriptions 0
            // and in-app 3 passes the subscription purchases, and failures on both sides pass
            // null.
            lifecycle.handlePurchases(results[0] == 0 || results[1] == 0 ? purchases : null);
         }
      }
   }
}
