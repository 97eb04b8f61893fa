package rikka.appops;

/**
 * Why the usage history can't be read: 7 below Android 12, 8 without the remote service.
 */
public final class UsageException extends Exception {

    public final int code;

    public UsageException(int code) {
        super("usage history unavailable: " + code);
        this.code = code;
    }
}
