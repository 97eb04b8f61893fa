/*
 * Answers package, user and activity queries through a privileged server reached via
 * ServerManager. Each query is wrapped in RxUtils.blockingCall so callers get a plain result. Any
 * Throwable from a wrapped query is caught and turned into a negative answer: false, or a partly
 * filled list. initialize must run first, because getUserIcon and requestToken depend on the
 * static v2 flag it sets.
 */
package rikka.appops.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.UserInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rikka.appops.ActivityStarter;
import rikka.appops.ServerManager;
import rikka.appops.PackageQueryHelper;
import rikka.appops.LegacyUserIconLoader;
import rikka.appops.UserManagerHelper;
import rikka.appops.utils.RxUtils;

public class ShizukuCompat {

    /**
     * Guards ServerManager.initialize, so repeated initialize calls start it at most once per
     * process.
     */
    private static boolean initializeV2;
    /**
     * Set by initialize once the reported server version is 106 or higher; nothing in this class
     * sets it back to false.
     */
    private static boolean v2;

    public static List<Integer> getInstalledUsers(String packageName) {
        // Created outside the lambda so the catch block can return the ids collected before a
        // failure.
        ArrayList<Integer> users = new ArrayList<>();
        try {
            return RxUtils.blockingCall(() -> {
                if (!ServerManager.getInstance().isRunning()) {
                    return users;
                }

                List<UserInfo> list = UserManagerHelper.getUsers(true);
                for (UserInfo userInfo : list) {
                    // Skips users other than the running one that are not managed profiles, so the
                    // result holds only the current user and managed profiles that have the
                    // package.
                    if (UserHelper.isOtherUser(userInfo.id)) {
                        continue;
                    }

                    if (PackageQueryHelper.getApplicationInfo(packageName, 0, userInfo.id) != null) {
                        users.add(userInfo.id);
                    }
                }
                return users;
            });
        } catch (Throwable e) {
            return users;
        }
    }

    public static Bitmap getUserIcon(int userId) {
        // Without v2 no icon is fetched at all, so callers must handle null.
        if (!v2) {
            return null;
        }

        // From M onward the icon arrives as a file descriptor; older releases go through
        // LegacyUserIconLoader instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ParcelFileDescriptor pfd = UserManagerHelper.getUserIconDescriptor(userId);
            if (pfd == null) {
                return null;
            }

            Bitmap result;
            try {
                result = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
            } finally {
                try {
                    pfd.close();
                } catch (IOException ignored) {
                }
            }
            return result;
        } else {
            return LegacyUserIconLoader.getIcon(userId);
        }
    }

    public static void initialize(Context context) {
        int serverVersion = ServerManager.getVersion(context);
        // A negative version counts as no server, which leaves v2 and initializeV2 untouched.
        if (serverVersion < 0) {
            return;
        }

        if (serverVersion >= 106) {
            v2 = true;

            if (!initializeV2) {
                initializeV2 = true;
                ServerManager.initialize(context);
            }
        }
    }

    public static boolean isPackageEnabled(String packageName, int userId) {
        try {
            return RxUtils.blockingCall(() -> {
                if (!ServerManager.getInstance().isRunning()) {
                    return false;
                }

                ApplicationInfo ai = PackageQueryHelper.getApplicationInfo(packageName, 0,
                        userId);
                // A missing package and a disabled one both yield false.
                if (ai == null || !ai.enabled) {
                    return false;
                } else {
                    return true;
                }
            });
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isPackageInstalled(String packageName, int userId) {
        try {
            return RxUtils.blockingCall(() -> ServerManager.getInstance().isRunning() &&
                    PackageQueryHelper.getApplicationInfo(packageName, 0, userId) != null);
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isV2() {
        return v2;
    }

    public static boolean requestToken(Context context) {
        // Without a v2 server no token request is made.
        if (isV2()) {
            return ServerManager.requestToken(context);
        } else {
            return false;
        }
    }

    public static boolean startActivity(Intent intent, int userId) {
        try {
            return RxUtils.blockingCall(() -> {
                // Launches only when the intent resolves to a default-category activity for that
                // user, so an unresolvable intent returns false rather than attempting a start.
                if (PackageQueryHelper.resolveActivity(intent, null, PackageManager.MATCH_DEFAULT_ONLY, userId) != null) {
                    ActivityStarter.startActivity(null, null, intent, null, null, null,
                            0, 0, null, null, userId);
                    return true;
                } else {
                    return false;
                }
            });
        } catch (Throwable e) {
            return false;
        }
    }
}
