package rikka.appops;

/**
 * Why the privileged service can't be used, as a code that picks the page AppOpsActivity shows:
 * -1 no working mode chosen (the chooser), 0 manager app not installed, 1 permission being
 * requested, 2 permission denied, 3 not running, 4 the service may not set modes (adb), 5 check
 * again, 6 version too low, 8 remote service not started, 10 remote service killed.
 */
public class ModeException extends RuntimeException {
    public final int code;

    public ModeException(int code) {
        super("code " + code);
        this.code = code;
    }

    public ModeException(int code, Throwable cause) {
        super("code " + code, cause);
        this.code = code;
    }
}
