/*
 * Converts between int user ids and UserHandle, with a null handle falling back to the calling
 * process's own user.
 */
package rikka.appops;

import android.os.UserHandle;

public final class UserHandles {
    public static UserHandle toUserHandle(int userId) {
        return UserHandle.of(userId);
    }

    public static int getUserId(UserHandle user) {
        // For a non-null handle, its hashCode is returned as the user id.
        return user == null ? UserHandle.myUserId() : user.hashCode();
    }
}
