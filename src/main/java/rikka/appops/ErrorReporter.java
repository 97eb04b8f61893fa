package rikka.appops;

import android.util.Log;

import com.microsoft.appcenter.crashes.Crashes;

/**
 * Sends a caught error to the crash reports (App Center), which drop it while they are off.
 */
public final class ErrorReporter {

    public static void report(Throwable throwable) {
        Log.w("AppOps", "Reported error", throwable);
        Crashes.trackError(throwable);
    }
}
