/*
 * Zero-argument function for AppGlobals.trialLazy: it reads a long stored under a fixed key and
 * wraps it in a new MutableLiveValue, so AppGlobals.preferenceStore must be assigned first.
 */
package rikka.appops;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

public final class StringValueProvider extends Lambda implements Function0 {
    public static final StringValueProvider INSTANCE = new StringValueProvider();

    public StringValueProvider() {
        super(0);
    }

    @Override
    public final Object invoke() {
        long data = AppGlobals.getPreferenceStore().get("xrS4WOc2eiUIc3md");
        Object object = new MutableLiveValue<Long>(data);
        return object;
    }
}
