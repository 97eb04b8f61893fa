/*
 * Reacts to package added and removed broadcasts, both the system actions and this app's own
 * actions. An added package starts WorkerService in the foreground for that package. A removed
 * package has its per-package notification cancelled. Both paths use the current process's user
 * handle.
 */
package rikka.appops.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import androidx.core.content.ContextCompat;

import rikka.appops.NotificationHelper2;
import rikka.appops.service.WorkerService;

public class AppInstalledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A package update sends removed and then added with EXTRA_REPLACING set, so an upgrade
        // neither cancels the notification nor starts the install work.
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }

        if (intent.getAction() == null || intent.getDataString() == null) {
            return;
        }

        // The data is a package URI such as "package:com.example", so cutting the scheme prefix
        // leaves "com.example".
        String packageName = intent.getDataString().substring("package:".length());
        switch (intent.getAction()) {
            case Intent.ACTION_PACKAGE_ADDED:
            case "rikka.appops.intent.action.PACKAGE_ADDED":
                ContextCompat.startForegroundService(context,
                        WorkerService.createAppInstalledIntent(context, packageName, Process.myUserHandle()));
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
            case "rikka.appops.intent.action.PACKAGE_REMOVED":
                NotificationManager manager = context.getSystemService(NotificationManager.class);

                // Derived from the package and user the same way OpenAppReceiver derives its id.
                int notificationId = NotificationHelper2.getNotificationId(packageName, Process.myUserHandle());
                if (manager != null) {
                    // The new-app notification is posted under this id with no tag.
                    manager.cancel(notificationId);
                }
                break;
        }
    }
}
