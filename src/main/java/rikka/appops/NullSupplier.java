/*
 * Zero-argument Kotlin function that returns null on every call; callers can share the single
 * INSTANCE.
 */
package rikka.appops;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

public final class NullSupplier extends Lambda implements Function0{
    public static final NullSupplier INSTANCE=new NullSupplier();

    public NullSupplier() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return null;
    }
}
