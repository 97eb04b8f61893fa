package rikka.appops;

import android.os.Handler;

public final class Handlers {
    /**
     * A main-looper Handler, created on the first getMainHandler() call and reused afterwards.
     */
    public static final Lazy2 mainHandler = new Lazy2(MainHandlerInitializer.INSTANCE);

    public static Handler getMainHandler() {
        return (Handler) mainHandler.getValue();
    }
}
