package rikka.appops;

import android.os.UserHandle;

/**
 * The user this process runs as.
 */
public final class UserNameFormatter {
    public static int currentUserId() {
        return UserHandle.myUserId();
    }
}
