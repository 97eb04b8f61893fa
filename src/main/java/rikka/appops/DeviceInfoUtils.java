/*
 * Builds the text line by line, each line ending in a newline; the app and installer lines are
 * dropped when the package manager cannot supply them, so the result always keeps the Android and
 * device lines.
 */
package rikka.appops;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The debug info that help copies for a support request: Android version, device, app version and
 * installer.
 */
public final class DeviceInfoUtils {

    public static String buildDebugInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("Android Version: ").append(Build.VERSION.RELEASE)
                .append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        sb.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        try {
            // Flags 0 is enough, since only versionName and the long version code are read; a
            // missing own package only drops this line.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sb.append("App Version: ").append(info.versionName)
                    .append(" (").append(info.getLongVersionCode()).append(")\n");
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        if (installer != null) {
            sb.append("Installer: ").append(installer).append('\n');
        }
        return sb.toString();
    }
}
