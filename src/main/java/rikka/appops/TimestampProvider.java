/*
 * Zero-argument function for AppGlobals.premiumLazy. When the preference store reports it is not
 * initialized, it first writes the current wall-clock time under a fixed key. It then reads that
 * key and wraps the long in a new MutableLiveValue.
 */
package rikka.appops;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

public final class TimestampProvider extends Lambda implements Function0 {
    public static final TimestampProvider INSTANCE = new TimestampProvider();

    public TimestampProvider() {
        super(0);
    }

    @Override
    public final Object invoke() {
        // When the store reports itself initialized, nothing is written and the existing stored
        // value is read.
        boolean isData = AppGlobals.getPreferenceStore().isInitialized();
        if (!isData) {
            LocalPurchaseStore.Editor pendingStore = AppGlobals.getPreferenceStore().edit();
            long timestamp = System.currentTimeMillis();
            pendingStore.putLong("xLl88GBcgHaWwMvj", timestamp);
            pendingStore.apply();
        }
        long data = AppGlobals.getPreferenceStore().get("xLl88GBcgHaWwMvj");
        Object object = new MutableLiveValue<Long>(data);
        return object;
    }
}
