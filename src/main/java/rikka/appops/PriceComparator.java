package rikka.appops;

import java.util.Comparator;

public final class PriceComparator<T> implements Comparator {
  @Override
  public final int compare(Object a, Object b) {
    // Orders by price_amount_micros, and a missing field is read as 0.
    return Host.compareLongs(((ItemInfo) a).json.optLong("price_amount_micros"),
         ((ItemInfo) b).json.optLong("price_amount_micros"));
  }
}
