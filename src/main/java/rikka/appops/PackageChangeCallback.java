/*
 * Reacts to package events from LauncherApps. Adding, changing or removing a package schedules an
 * auto-recovery run with delay 500 when that feature is enabled. Adding also notifies
 * AppMonitorHandler. Removal cancels that package's notification for the user and, when the
 * package no longer resolves for that user, sends a PACKAGE_REMOVED broadcast aimed at
 * ActionsReceiver. The availability callbacks only touch their arguments.
 */
package rikka.appops;

import android.content.Intent;
import android.content.pm.LauncherApps;
import android.os.UserHandle;

import rikka.appops.monitor.AppMonitorHandler;
import rikka.appops.monitor.AutoRecoveryService;
import rikka.appops.receiver.ActionsReceiver;

public final class PackageChangeCallback extends LauncherApps.Callback {

	public static boolean pending;
    /**
     * One shared instance; the class has no per-instance fields.
     */
    public final static PackageChangeCallback INSTANCE = new PackageChangeCallback();

	@Override
	public final void onPackageAdded(String packageName, UserHandle user) {
        // Calling toString throws NullPointerException on a null argument before any work is done.
        user.toString();
        UserHandles.getUserId(user);
		try {
			AppMonitorHandler.onPackageEvent(packageName, user);
		} catch (Throwable unused) {
			UserHandles.getUserId(user);
		}
		if (AppMonitorHandler.autoRecoveryEnabled) {
			AutoRecoveryService.Scheduler.schedule(500L);
		}
	}

	@Override
	public final void onPackageChanged(String packageName, UserHandle user) {
        user.toString();
        UserHandles.getUserId(user);
		if (AppMonitorHandler.autoRecoveryEnabled) {
			AutoRecoveryService.Scheduler.schedule(500L);
		}
	}

	@Override
	public final void onPackageRemoved(String packageName, UserHandle user) {
        user.toString();
        UserHandles.getUserId(user);
		if (AppMonitorHandler.autoRecoveryEnabled) {
			AutoRecoveryService.Scheduler.schedule(500L);
		}
        // The notification id is derived from package and user, so only that pair's notification
        // is cancelled.
        AppMonitorHandler.getNotificationManager().cancel(NotificationHelper2.getNotificationId(packageName, user));

		// Any exception from the lookup or the broadcast is dropped, so the callback always
		// returns normally.
		try {
            // A null package info means the package is gone for this user; only then is the
            // removal broadcast sent.
            if (ViewUtils.getPackageInfo(8192, UserHandles.getUserId(user), packageName) == null) {
                // setClassName makes the intent explicit, so only ActionsReceiver in this app
                // receives it, with the package name and user handle as extras.
                ConfigurationContextHolder.INSTANCE.getLightContext().sendBroadcast(new Intent("rikka.appops.intent.action.PACKAGE_REMOVED").setClassName(ActivityUtils.getApp(), ActionsReceiver.class.getName()).putExtra("rikka.appops.intent.extra.PACKAGE_NAME", packageName).putExtra("rikka.appops.intent.extra.USER_HANDLE", user));
            }
		} catch (Exception ignored) {}
	}

	@Override
	public final void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
        packageNames.toString();
        user.toString();
	}

	@Override
	public final void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
        packageNames.toString();
        user.toString();
	}
}
