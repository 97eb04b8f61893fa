package rikka.appops;

import android.content.Context;

public final class ViewUtils {

    /**
     * The context in whose storage the settings live (device-protected storage, readable before
     * the user unlocks). Opening it may touch the disk, so callers run it off the main thread.
     */
    public static Context resolveAppContext(Context context) {
        return context.getApplicationContext().createDeviceProtectedStorageContext();
    }
}
