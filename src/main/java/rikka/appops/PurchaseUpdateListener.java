/*
 * Receives one purchase-query result and joins it with a second one. In results, slot 0 is filled
 * here and slot 1 elsewhere, with Integer.MIN_VALUE meaning the result hasn't arrived yet. The
 * purchases list collects purchases from each successful query.
 */
package rikka.appops;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.ArrayList;
import java.util.List;

import rikka.internal.billingclient.app.BillingClientLifecycle;

public final class PurchaseUpdateListener implements PurchasesResponseListener {
   public final BillingClientLifecycle lifecycle;
   public final int[] results;
   public final List purchases;

   public PurchaseUpdateListener(BillingClientLifecycle var, int[] var2, ArrayList var3) {
      this.lifecycle = var;
      this.results = var2;
      this.purchases = var3;
   }

   @Override
   public final void onQueryPurchasesResponse(BillingResult var, List<Purchase> var2) {
      BillingClientLifecycle var4 = this.lifecycle;
      int[] var5 = this.results;
      List var6 = this.purchases;
      // Locks on the billing lifecycle, so this callback and whichever fills the other slot update
      // the shared array and list one at a time.
      synchronized(var4) {
         int code = var.getResponseCode();
         var5[0] = code;
         if (code == 0) {
            var6.addAll(var2);
         }

         // Hand the collected purchases over only once the second result slot is filled.
         int otherCode = var5[1];
         if (otherCode != Integer.MIN_VALUE) {
            List result = null;
            // If either query succeeded, the merged list is passed on; if both failed, null is
            // passed. For example, codes 0 and 3 pass on the purchases from the first query.
            if (var5[0] == 0 || otherCode == 0) {
               result = var6;
            }

            var4.handlePurchases(result);
         }

      }
   }
}
