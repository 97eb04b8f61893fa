package rikka.appops;

/**
 * The app's connection to its remote service in the privileged process (op history, op queries):
 * set when that service is bound, null while it is not.
 */
public final class AppOpsRemoteHolder {
    public static IAppOpsRemoteService service;

    /** The bound remote service; started through AppOpsConnector when the privileged service is there. */
    public static IAppOpsRemoteService getService() {
        if (service == null && OsSupport.isServiceReady()) {
            try {
                AppOpsConnector.ensureConnected();
            } catch (android.os.RemoteException e) {
                return null;
            }
        }
        return service;
    }
}
