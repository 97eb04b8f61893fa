package rikka.appops;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.os.UserHandle;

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
}
