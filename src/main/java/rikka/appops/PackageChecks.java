package rikka.appops;

import android.content.pm.PackageInfo;

/**
 * Packages the app leaves alone: those with no application (such as APEX modules or static
 * libraries) and the app itself.
 */
public final class PackageChecks {

    /** Why the package is skipped, or null when it is handled. */
    public static String getSkipReason(PackageInfo pi) {
        if (pi.applicationInfo == null) {
            return "no application";
        }
        if (AppContext.get().getPackageName().equals(pi.packageName)) {
            return "self";
        }
        return null;
    }
}
