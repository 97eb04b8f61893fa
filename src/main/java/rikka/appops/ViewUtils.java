package rikka.appops;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.util.TypedValue;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.os.UserHandle;

import java.util.Collections;
import java.util.List;

public final class ViewUtils {

    /**
     * The context in whose storage the settings live (device-protected storage, readable before
     * the user unlocks). Opening it may touch the disk, so callers run it off the main thread.
     */
    public static Context resolveAppContext(Context context) {
        return context.getApplicationContext().createDeviceProtectedStorageContext();
    }

    /** Starts the app's first launcher activity as the given user; nothing when it has none. */
    public static void launchApp(LauncherApps launcherApps, String packageName, UserHandle user) {
        List<LauncherActivityInfo> activities = launcherApps.getActivityList(packageName, user);
        if (!activities.isEmpty()) {
            launcherApps.startMainActivity(activities.get(0).getComponentName(), user, null, null);
        }
    }

    /** The colour a theme attribute resolves to. */
    public static int resolveColor(int attr, Resources.Theme theme) {
        TypedValue value = new TypedValue();
        theme.resolveAttribute(attr, value, true);
        return value.resourceId != 0 ? theme.getResources().getColor(value.resourceId, theme) : value.data;
    }

    /**
     * One user's installed packages, read through the privileged service. With ignoreErrors a
     * failed call gives an empty list; otherwise its exception goes to the caller.
     */
    public static List<PackageInfo> getInstalledPackages(int flags, int userId, boolean ignoreErrors) {
        try {
            return AppOpsServiceHolder.PACKAGE_MANAGER.get().getInstalledPackages(flags, userId).getList();
        } catch (Exception e) {
            if (ignoreErrors) {
                return Collections.emptyList();
            }
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /** A package of one user, read through the privileged service; null when it is not installed. */
    public static PackageInfo getPackageInfo(int flags, int userId, String packageName) {
        try {
            return AppOpsServiceHolder.PACKAGE_MANAGER.get().getPackageInfo(packageName, flags, userId);
        } catch (android.os.RemoteException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /** The device's users, read through the privileged service. */
    public static List<OpEntry> getUsers() {
        try {
            return OpEntry.fromUsers(UserHelper.getUsers());
        } catch (android.os.RemoteException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
