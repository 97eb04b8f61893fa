/*
 * Kotlin zero-argument function object whose shared INSTANCE builds a new LocaleHolder on each
 * invoke; BaseThemedActivity passes it to LazyKt.lazy, so each activity gets its own holder.
 */
package rikka.appops;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class LocaleHolderProvider extends Lambda implements Function0 {
    public static final LocaleHolderProvider INSTANCE = new LocaleHolderProvider();

    public LocaleHolderProvider() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new LocaleHolder();
    }
}
