package rikka.appops;

/**
 * The app's connection to its remote service in the privileged process (op history, op queries):
 * set when that service is bound, null while it is not.
 */
public final class AppOpsRemoteHolder {
    public static IAppOpsRemoteService service;

    public static IAppOpsRemoteService getService() {
        return service;
    }
}
