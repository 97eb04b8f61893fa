package rikka.appops;

import android.os.UserHandle;

import java.util.ArrayList;

/**
 * Users when the device's user list can't be read: only the current user, under a fallback name.
 */
public final class UserNameUtils {
    public static ArrayList<OpEntry> toUserList(String fallbackName) {
        ArrayList<OpEntry> users = new ArrayList<>();
        int userId = UserNameFormatter.currentUserId();
        users.add(new OpEntry(userId, fallbackName, userId == 0, UserHandle.of(userId)));
        return users;
    }
}
