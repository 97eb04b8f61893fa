package rikka.appops;

/**
 * Looks, at start, for a privileged service that the system itself hands to this package. When one
 * is active the app needs no provider to receive the binder.
 */
public final class BinderInit {

    public static boolean isActive;

    public static void init(String packageName) {
        isActive = OsSupport.binder != null && OsSupport.binder.isBinderAlive();
    }
}
