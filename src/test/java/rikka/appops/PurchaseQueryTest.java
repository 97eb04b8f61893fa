/*
 * Drives both purchase-query callbacks against one fresh BillingClientLifecycle and reads what its
 * purchasesLiveData holds afterwards.
 */
package rikka.appops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rikka.internal.billingclient.app.BillingClientLifecycle;

/**
 * The two halves of a purchase query (subscriptions, in-app) are joined before the purchases are
 * published: a failed half still lets the other's purchases through, two failures publish none.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseQueryTest {

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * Both listeners get the same codes array, with each slot starting at Integer.MIN_VALUE, and
     * the same joined list; only the subscription half is handed a purchase, the in-app half an
     * empty list.
     */
    private static BillingClientLifecycle query(int subsCode, int inAppCode, Purchase subscription) {
        BillingClientLifecycle lifecycle = new BillingClientLifecycle(RuntimeEnvironment.getApplication(),
                Collections.emptyList(), Collections.emptyList());
        int[] codes = {Integer.MIN_VALUE, Integer.MIN_VALUE};
        ArrayList<Purchase> joined = new ArrayList<>();
        new PurchaseUpdateListener(lifecycle, codes, joined).onQueryPurchasesResponse(result(subsCode), List.of(subscription));
        new PurchaseQueryCallback(lifecycle, codes, joined).onQueryPurchasesResponse(result(inAppCode), List.of());
        // Idling the main looper runs any work the callbacks posted there before purchasesLiveData
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return lifecycle;
    }

    @Test
    public void oneFailedHalfKeepsTheOtherAndTwoFailuresPublishNone() throws Exception {
        Purchase subscription = new Purchase("{\"productId\":\"premium_monthly\",\"purchaseToken\":\"t\",\"purchaseState\":1}", "");
        // Codes 0 (OK) and 6 (ERROR): the subscription half succeeds, the in-app half fails, and
        // the subscription alone is published.
        assertEquals(List.of(subscription), query(0, 6, subscription).purchasesLiveData.getValue());
        BillingClientLifecycle bothFailed = query(6, 6, subscription);
        // hasValue tells a published null apart from nothing published: with both halves at 6, the
        // live data was set, and set to null.
        assertTrue(bothFailed.purchasesLiveData.hasValue.get());
        assertNull(bothFailed.purchasesLiveData.getValue());
    }
}
