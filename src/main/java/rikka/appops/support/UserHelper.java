/*
 * Resolves user ids for the running process and the editing target against APIs.getUsers. When an
 * id is not found, it falls back to the first dummy user.
 */
package rikka.appops.support;

import android.os.Process;

import rikka.appops.UserIdHelper;

public class UserHelper {

    public static boolean editingCurrentUser() {
        return myUserId() == UserIdHelper.getEditingUserId();
    }

    public static boolean enableMU() {
        return UserIdHelper.getMode() == 3;
    }

    public static UserInfoCompat getEditingUserInfo() {
        return getUserInfo(UserIdHelper.getEditingUserId());
    }

    /**
     * Linear scan by id; an unknown id gets the first entry of the dummy list instead of null.
     */
    public static UserInfoCompat getUserInfo(int userId) {
        for (UserInfoCompat user : APIs.getUsers()) {
            if (userId == user.id) {
                return user;
            }
        }

        return APIsFallback.createDummyUserList().get(0);
    }

    public static boolean isOtherUser(int userId) {
        UserInfoCompat userInfoCompat = getUserInfo(userId);
        if (userInfoCompat == null) {
            return false;
        }
        return myUserId() != userId
            && !userInfoCompat.isManagedProfile();
    }

    public static int myUserId() {
        // Each Android user owns a block of 100000 uids, so uid 1010123 gives user 10.
        return Process.myUid() / 100000;
    }

    public static UserInfoCompat myUserInfo() {
        return getUserInfo(myUserId());
    }
}
