/*
 * Contract for a service that lists packages and reads, sets, watches and resets their app-op
 * modes. Its default methods derive the running uid and a mode label from OsSupport. OpRemapper
 * adjusts a raw mode for the device SDK level and for the app's target SDK and requested
 * permissions.
 */
package rikka.appops;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface AppOpsService {
    List<PackageInfo> getPackagesForOps(int flags, int userId, boolean withSignatures);

    List getOpsForPackage(
            int uid, String packageName)
            throws RemoteException;

    void setMode(int code, int uid, String packageName, int mode);

    List getPackagesForOp(int op) throws RemoteException;

    void setOpModes(int uid, String packageName, ArrayList operations, int
            targetSdkVersion, String[] requestedPermissions);

    boolean isWatchingOps();

    PackageOps getPackageOps(String packageName, int uid,
                              int targetSdkVersion, String[] requestedPermissions);

    void startWatching();

    ArrayList getAllOps();

    List<Integer> getAllowedModes(int op, int currentMode, int targetSdkVersion, String[] requestedPermissions);

    String[] getPackagesForUid(int probeUid);

    void resetAllModes(int userId, String packageName);

    void stopWatching();

    int resolveOpMode(int mode, int op, int targetSdk, String[] permissions);

    boolean isProfileOwner();

    PackageInfo getPackageInfo(int uid, String packageName, long flags);

    /** The privileged service's uid: 0 root, 2000 adb, -1 when it is not there. */
    default int getUid() {
        return OsSupport.getServerUid();
    }

    /** How the service runs, as the drawer's user switcher shows it. */
    default String getDescription(Context context) {
        // Any uid other than 0, including -1, selects the adb wording.
        return context.getString(getUid() == 0 ? R.string.shizuku_mode_over_root : R.string.shizuku_mode_over_adb);
    }

    final class OpRemapper {
        /**
         * Applies at most one of three exclusive SDK-dependent rewrites and returns any other mode
         * unchanged; the op's icon decides whether it counts as location, camera or microphone.
         */
        public static int remapOp(int mode, int op, int targetSdk, String[] permissions) {
            int icon = OpIconMap.getOpIcon(op);
            // Example: MODE_SINCE_R on an SDK 29 device returns MODE_LEGACY_FALLBACK.
            if (mode == AppOpsUtils.MODE_SINCE_R && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                mode = AppOpsUtils.MODE_LEGACY_FALLBACK;
            } else if (mode == AppOpsUtils.MODE_ALLOWED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Location without background permission is limited to the foreground
                if (targetSdk >= 29
                        && ArrayUtils.indexOf(permissions, "android.permission.ACCESS_BACKGROUND_LOCATION") < 0
                        && icon == R.drawable.ic_permission_location_24dp) {
                    // Example: an app targeting 30 that requests ACCESS_FINE_LOCATION but not
                    // ACCESS_BACKGROUND_LOCATION has its allowed location op reported as
                    // MODE_FOREGROUND.
                    mode = AppOpsUtils.MODE_FOREGROUND;
                }
            } else if (mode == AppOpsUtils.MODE_FOREGROUND && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // From R on, a foreground camera or microphone op is reported as allowed, and
                // other foreground ops stay foreground.
                if (icon == R.drawable.ic_permission_camera_24dp || icon == R.drawable.ic_permission_mic_24dp) {
                    mode = AppOpsUtils.MODE_ALLOWED;
                }
            }
            return mode;
        }

    }

    int getWorkingMode();
}
