/*
 * A one-argument Kotlin function: it casts its argument to ServiceEntry and returns the SkuDetails
 * the map holds under that entry's SKU, or null if none. Any other argument type throws
 * ClassCastException.
 */
package rikka.appops;

import com.android.billingclient.api.SkuDetails;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.Map;

public final class MapLookupFunction extends Lambda implements Function1 {
    public final Map<String, SkuDetails> map;

    public MapLookupFunction(Map<String, SkuDetails> map) {
        super(1);
        this.map = map;
    }

    @Override
    public final Object invoke(Object o) {
        return this.map.get(((ServiceEntry) o).getSku());
    }
}
