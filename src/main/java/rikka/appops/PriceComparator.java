/*
 * Orders SkuDetails by price in micros, cheapest first. Long.compare avoids the overflow a
 * subtraction could hit, and arguments that are not SkuDetails throw ClassCastException.
 */
package rikka.appops;

import com.android.billingclient.api.SkuDetails;

import java.util.Comparator;

public final class PriceComparator<T> implements Comparator {
  @Override
  public final int compare(Object a, Object b) {
    return Long.compare(((SkuDetails) a).getPriceAmountMicros(),
         ((SkuDetails) b).getPriceAmountMicros());
  }
}
