/*
 * Reads the device's users through the system user manager and collects their ids.
 */
package rikka.appops;

import androidx.collection.ArraySet;

import android.annotation.SuppressLint;
import android.content.pm.UserInfo;
import android.os.Build;
import android.os.IUserManager;
import android.os.RemoteException;

import java.util.Iterator;
import java.util.List;

public final class UserHelper {

    @SuppressLint({"NewApi"})
    public static List getUsers() throws RemoteException {
        IUserManager mgr = AppOpsServiceHolder.USER_MANAGER.get();
        List users;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On R and later the three-flag getUsers is called directly.
            users = mgr.getUsers(true, true, true);
        } else {
            // getUsers(boolean) exists only before R, so it is looked up at run time.
            try {
                // On earlier releases the one-argument getUsers is found by reflection. If the
                // lookup or call fails, the three-flag form is tried instead.
                users = (List) IUserManager.class.getMethod("getUsers", boolean.class).invoke(mgr, true);
            } catch (ReflectiveOperationException e) {
                users = mgr.getUsers(true, true, true);
            }
        }

        return users;
    }

    /**
     * Any failure, such as a RemoteException, adds user 0 to whatever ids were already collected,
     * so the set is never empty.
     */
    public static ArraySet<Integer> getUserIds() {
        ArraySet<Integer> userIds = new ArraySet<>();
        try {
            List<UserInfo> users = UserHelper.getUsers();
            Iterator<UserInfo> iterator = users.iterator();
            while (iterator.hasNext()) {
                UserInfo userInfo = iterator.next();
                userIds.add(userInfo.id);
            }
        } catch (Throwable ignored) {
            userIds.add(0);
        }
        return userIds;
    }

}
