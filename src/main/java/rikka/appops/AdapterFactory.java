/*
 * Supplies a new OpsGroupAdapter on each invoke; the single shared INSTANCE serves as a
 * no-argument factory for a lazy holder.
 */
package rikka.appops;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AdapterFactory extends Lambda implements Function0 {
    public static final AdapterFactory INSTANCE;
    public AdapterFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        return new OpsGroupAdapter();
    }

    static {
        INSTANCE = new AdapterFactory();
    }
}
