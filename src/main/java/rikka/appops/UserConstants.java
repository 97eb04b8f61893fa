package rikka.appops;

import android.app.ActivityThread;
import android.os.UserHandle;

public final class UserConstants {

    public static final int PER_USER_RANGE = UserHandle.PER_USER_RANGE;

    /** The user this process runs as. */
    public static final int currentUserId = UserHandle.myUserId();

    public static int userIdOf(int uid) {
        return uid / PER_USER_RANGE;
    }

    /** Whether this code runs in the app's own process (with its package manager) or a bare one. */
    public static final boolean IN_APP_PROCESS = ActivityThread.currentApplication() != null;
}
