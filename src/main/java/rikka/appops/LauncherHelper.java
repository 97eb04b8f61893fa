package rikka.appops;

import android.content.ComponentName;
import android.content.pm.LauncherApps;
import android.os.UserHandle;

public final class LauncherHelper {

    /**
     * Starts the launcher activity component of the given user.
     */
    public static void launch(LauncherApps launcherApps, ComponentName component, UserHandle user) {
        launcherApps.startMainActivity(component, user, null, null);
    }
}
