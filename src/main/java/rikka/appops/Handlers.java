/*
 * Supplies a Handler on the main looper. MainHandlerInitializer creates it on the first
 * getMainHandler call, and a synchronized Kotlin lazy shares it afterwards.
 */
package rikka.appops;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import android.os.Handler;

public final class Handlers {
    public static final Lazy mainHandler = LazyKt.lazy(MainHandlerInitializer.INSTANCE);

    public static Handler getMainHandler() {
        return (Handler) mainHandler.getValue();
    }
}
