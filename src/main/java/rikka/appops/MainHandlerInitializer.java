/*
 * A zero-argument Kotlin function that returns a new Handler bound to the main looper on every
 * call. Handlers wraps INSTANCE in a lazy, so only one Handler is made that way.
 */
package rikka.appops;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import android.os.Handler;
import android.os.Looper;

public final class MainHandlerInitializer extends Lambda implements Function0 {
    public static final MainHandlerInitializer INSTANCE = new MainHandlerInitializer();
    public MainHandlerInitializer(){super(0);}

    @Override
    public final Object invoke() {
        return new Handler(Looper.getMainLooper());
    }
}
