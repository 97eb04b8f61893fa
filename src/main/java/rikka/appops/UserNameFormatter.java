package rikka.appops;

import android.os.UserHandle;

/**
 * The user this process runs as.
 */
public final class UserNameFormatter {
    public static int currentUserId() {
        return UserHandle.myUserId();
    }

    /** One user of the device as the privileged service lists it (id and name); null when there is none. */
    public static OpEntry forUser(int userId) {
        for (OpEntry user : ViewUtils.getUsers()) {
            if (user.id == userId) {
                return user;
            }
        }
        return null;
    }
}
