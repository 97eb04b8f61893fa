package rikka.appops;

import android.content.Context;

import rikka.appops.app.AppOpsApplication;

/**
 * The application of this process, registered when it is built, and the storage the app's files
 * live in.
 */
public final class Contexts {

    private static AppOpsApplication application;

    public static void register(AppOpsApplication app) {
        application = app;
    }

    public static AppOpsApplication application() {
        return application;
    }

    /**
     * Device-protected storage, readable before the user unlocks the device.
     */
    public static Context storage(Context context) {
        return context.createDeviceProtectedStorageContext();
    }
}
