/*
 * Zero-argument Kotlin function that builds a new ClipboardCallback on each invoke;
 * ClipboardMonitor wraps it in a Lazy, so only one is used there.
 */
package rikka.appops;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CallbackFactory extends Lambda implements Function0 {
    public static final CallbackFactory INSTANCE = new CallbackFactory();

    public CallbackFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new ClipboardCallback();
    }
}
