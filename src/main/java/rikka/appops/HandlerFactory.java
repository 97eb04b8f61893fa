/*
 * Zero-argument Kotlin function that returns a new Receiver(0); ClipboardMonitor's Lazy calls it
 * once to get its permission gate.
 */
package rikka.appops;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class HandlerFactory extends Lambda implements Function0 {
    public static final HandlerFactory INSTANCE = new HandlerFactory();

    public HandlerFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new Receiver(0);
    }
}
