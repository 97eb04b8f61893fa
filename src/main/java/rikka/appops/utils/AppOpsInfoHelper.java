/*
 * Builds a plain-text diagnostics report. InfoBuilder supplies the base text, then getInfo appends
 * one line for the working mode from UserIdHelper.getMode and one line saying whether more than
 * one user profile exists, with the current user handle's hash. Both append helpers write into and
 * return the same builder, so getInfo can chain the trailing newline onto each.
 */
package rikka.appops.utils;

import android.content.Context;
import android.os.Process;
import android.os.UserManager;

import com.crashlytics.android.Crashlytics;

import rikka.appops.InfoBuilder;
import rikka.appops.RootShellInfo;
import rikka.appops.ServerInfo;
import rikka.appops.ServerManager;
import rikka.appops.UserIdHelper;

public class AppOpsInfoHelper {

    private static StringBuilder appendImplInfo(StringBuilder builder, Context context) {
        // Only modes 0 to 3 append a label; any other value appends nothing, so the line reads
        // "Working Mode: " followed directly by the newline.
        switch (UserIdHelper.getMode()) {
            case 0:
                builder.append("root (shell)");
                builder.append(RootShellInfo.shell.describe(false));
                break;
            case 1:
                builder.append("root ");
                builder.append(RootShellInfo.shell.describe(false));
                break;
            case 2:
                builder.append("system plugin (");
                if (SystemPlugin.available()) {
                    builder.append("running");
                } else {
                    builder.append("stopped");
                }
                builder.append(", ");
                builder.append(SystemPlugin.installedVersion(context));
                builder.append(')');
                break;
            case 3:
                int manager = ServerManager.getManagerVersion(context);
                // Manager versions below 106 are reported as the deprecated path, and no server
                // query is made.
                if (manager >= 106) {
                    // Stays -1 if the server is not running or the call throws, so the report then
                    // shows "server -1".
                    int server = -1;
                    try {
                        // blockingCall runs the lambda on the IO scheduler and waits when called
                        // on the main thread; otherwise it runs the lambda directly.
                        server = RxUtils.blockingCall(() -> {
                            ServerInfo serverInfo = ServerManager.getServerInfo();
                            if (serverInfo.isRunning()) {
                                return serverInfo.getVersion();
                            }
                            return -1;
                        }).intValue();
                    } catch (Throwable ignore) {
                    }
                    builder.append("privilege mode ");
                    builder.append('(');
                    builder.append("manager app ").append(manager);
                    builder.append(" server ").append(server);
                    builder.append(')');
                } else {
                    builder.append("privilege mode (using deprecated Shizuku)");
                }
                break;
        }
        return builder;
    }
    
    private static StringBuilder appendUsingWorkingProfile(StringBuilder builder, Context context) {
        builder.append("Working Profile: ");
        try {
            UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
            // A count above one is reported as yes; exactly one profile is reported as no.
            if (um.getUserProfiles().size() > 1) {
                builder.append("yes");
            } else {
                builder.append("no");
            }
        } catch (Throwable e) {
            Crashlytics.logException(e);
            builder.append("unknown");
        }
        builder.append(" (current: ").append(Process.myUserHandle().hashCode()).append(')');
        return builder;
    }
    
    public static String getInfo(Context context) {
        // The version name and code are fixed here and passed to InfoBuilder to start the report.
        StringBuilder builder = new InfoBuilder(context).build("2.3.13.r598.1db3dd4", 598);
        builder.append("Working Mode: ");
        appendImplInfo(builder, context).append('\n');
        appendUsingWorkingProfile(builder, context).append('\n');
        return builder.toString();
    }
    
}
