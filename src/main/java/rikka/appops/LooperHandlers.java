/*
 * Gives callers a Handler for a Looper by delegating to CompatUtils.createAsyncHandler.
 */
package rikka.appops;

import android.os.Handler;
import android.os.Looper;

public final class LooperHandlers {
    public static Handler createHandler(Looper looper) {
        return CompatUtils.createAsyncHandler(looper);
    }
}
