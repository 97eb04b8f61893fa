package rikka.appops;

import android.util.Log;

import com.microsoft.appcenter.crashes.Crashes;

/**
 * Sends a caught error to the crash reports (App Center), which drop it while they are off.
 */
public final class ErrorReporter {

    /** Whether this build leaves crash reports out: App Center is then not started. */
    public static boolean disabled;

    public static void report(Throwable throwable) {
        Log.w("AppOps", "Reported error", throwable);
        Crashes.trackError(throwable);
    }
}
