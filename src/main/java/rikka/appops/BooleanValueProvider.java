/*
 * Zero-argument function used by AppGlobals.liveDataLazy: it reads a stored boolean from
 * AppGlobals.preferenceStore, passing true as the default, and wraps it in a new MutableLiveValue.
 */
package rikka.appops;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

public final class BooleanValueProvider extends Lambda implements Function0 {
    public static final BooleanValueProvider INSTANCE = new BooleanValueProvider();

    public BooleanValueProvider() {
        super(0);
    }

    @Override
    public final Object invoke() {
        // The store is dereferenced directly, so it must be assigned before this runs.
        boolean value = AppGlobals.getPreferenceStore().getBoolean("t1to1q2rKF7GkD43", true);
        Object object = new MutableLiveValue<>(value);
        return object;
    }
}
