/*
 * Handles the open-app action built by createOpenAppIntent. It dismisses the package's
 * notification and then launches the app, through LauncherApps when a user handle is given or
 * through the package's launch intent otherwise. The intent is restricted to this app's package,
 * so only this app's receivers get it.
 */
package rikka.appops.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.os.UserHandle;

import rikka.appops.NotificationHelper2;
import rikka.appops.ViewUtils;

public class OpenAppReceiver extends BroadcastReceiver {

    private static final String PACKAGE_NAME = "rikka.appops.intent.extra.PACKAGE_NAME";
    private static final String USER_HANDLE = "rikka.appops.intent.extra.USER_HANDLE";

    /**
     * Pairs with onReceive: the extra keys set here are the ones read back there.
     */
    public static Intent createOpenAppIntent(String packageName, UserHandle userHandle) {
        return new Intent("rikka.appops.intent.action.OPEN_APP")
                .setPackage("rikka.appops")
                .putExtra(PACKAGE_NAME, packageName)
                .putExtra(USER_HANDLE, userHandle);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a package name there is nothing to cancel or launch.
        if (!intent.hasExtra(PACKAGE_NAME)) {
            return;
        }

        String packageName = intent.getStringExtra(PACKAGE_NAME);
        UserHandle userHandle = intent.getParcelableExtra(USER_HANDLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is cancelled before launching, so it is dismissed even if no app can be
        // opened.
        manager.cancel(NotificationHelper2.getNotificationId(packageName, userHandle));

        // A null handle, for example when the extra is missing, falls back to the package
        // manager's launch intent for the current user.
        if (userHandle != null) {
            LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            ViewUtils.launchApp(launcherApps, packageName, userHandle);
        } else {
            // getLaunchIntentForPackage returns null when the package has no launcher activity,
            // and in that case nothing is opened.
            Intent startAppIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (startAppIntent != null) {
                // NEW_TASK is required to start an activity from a receiver's non-activity
                // context. CLEAR_TASK together with it clears any existing task, so the app starts
                // fresh.
                startAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(startAppIntent);
            }
        }
    }
}
