/*
 * Implements APIImpl by handing package, user and app-op calls to the PrivilegedApis instance held
 * by AppOpsApplication, and turns the op lists it returns into AppOpsManager.PackageOps. Either
 * init or check must run before the other methods, because both set mPrivilegedAPIs. Only init
 * stores the Context, which getInstalledPackages uses to filter out framework packages. setMode
 * and resetAllModes read the package's ops again after the write, so callers get the state after
 * the change. getUsers returns a dummy user list when no instance is set or when the call throws.
 */
package rikka.appops.support;

import privileged.api.ops.OpsDataSource;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import moe.shizuku.privileged.api.PrivilegedApis;
import moe.shizuku.privileged.api.PrivilegedApisImpl;
import moe.shizuku.remote.api.RemoteFailureException;

import rikka.appops.AppOpsApplication;
import rikka.appops.FeatureFlags;
import rikka.appops.utils.PackageManagerUtils;

import privileged.api.users.model.UserInfo;

public class APIImplPrivileged implements APIImpl {

    private PrivilegedApis mPrivilegedAPIs;
    private Context mContext;

    /**
     * Only the first PackageOpsInfo in the list is used. A null or empty reply yields an empty
     * PackageOps with the requested uid and package name; otherwise the name and uid come from the
     * reply rather than from the arguments.
     */
    private static AppOpsManager.PackageOps convert(List<OpsDataSource.PackageOpsInfo> ops, int uid, String packageName) {
        AppOpsManager.PackageOps out;
        if (ops == null || ops.isEmpty()) {
            out = new AppOpsManager.PackageOps(packageName, uid, new ArrayList<AppOpsManager.OpEntry>());
        } else {
            OpsDataSource.PackageOpsInfo pkgOps = ops.get(0);
            out = new AppOpsManager.PackageOps(pkgOps.getPackageName(), pkgOps.getUid(), new ArrayList<AppOpsManager.OpEntry>());
            for (OpsDataSource.OpEntryInfo o : pkgOps.getOps()) {
                out.getOps().add(new AppOpsManager.OpEntry(o.getOp(), o.getMode(), o.getTime(), o.getRejectTime(), o.getDuration()));
            }
        }
        return out;
    }

    @Override
    public boolean check(Context context) {
        // Takes the shared instance only if init has not already set one.
        PrivilegedApis.prepare();
        if (mPrivilegedAPIs == null)
            mPrivilegedAPIs = AppOpsApplication.privilegedAPIs;
        return mPrivilegedAPIs.isAvailable();
    }

    @Override
    public List<PackageInfo> getInstalledPackages(int userId, int flags) {
        // Framework packages are dropped unless the "developer_framework" flag is on.
        return getInstalledPackages(userId, flags, !FeatureFlags.isEnabled("developer_framework"));
    }

    @Override
    public List<PackageInfo> getInstalledPackages(int userId, int flags, boolean removeFramework) {
        List<PackageInfo> result = new ArrayList<>();

        // Filtering needs mContext, which only init sets; when removeFramework is false every
        // package is kept.
        for (PackageInfo packageInfo : mPrivilegedAPIs.getInstalledPackages(userId, flags))
            if (!removeFramework || !PackageManagerUtils.isFrameworkPackage(mContext.getPackageManager(), packageInfo.packageName))
                result.add(packageInfo);

        return result;
    }

    @Override
    public AppOpsManager.PackageOps getOpsForPackage(int uid, String packageName) {
        List<OpsDataSource.PackageOpsInfo> ops = mPrivilegedAPIs.getOpsForPackage(uid, packageName, null);
        // A null or empty reply becomes an empty PackageOps for this uid and package.
        return convert(ops, uid, packageName);
    }

    @Override
    public PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        return mPrivilegedAPIs.getPackageInfo(packageName, flags, userId);
    }

    @Override
    public int getPackageUid(String packageName, int flags, int userId) {
        return mPrivilegedAPIs.getPackageUid(packageName, flags, userId);
    }

    @Override
    public List<UserInfo> getUsers() {
        // Without an instance, returns the dummy list before calling prepare.
        if (mPrivilegedAPIs == null)
            return APIsFallback.createDummyUserList();

        PrivilegedApis.prepare();
        List<UserInfo> userInfos = null;

        try {
            userInfos = mPrivilegedAPIs.getUsers();
        } catch (SecurityException | RemoteFailureException e) {
            userInfos = APIsFallback.createDummyUserList();
        } catch (Exception e) {
            userInfos = APIsFallback.createDummyUserList();
        }

        return userInfos;
    }

    @Override
    public boolean init(Context context) {
        mContext = context;
        mPrivilegedAPIs = AppOpsApplication.privilegedAPIs;
        return mPrivilegedAPIs.isAvailable();
    }

    @Override
    public AppOpsManager.PackageOps resetAllModes(int uid, String packageName, int userId) {
        ((PrivilegedApisImpl) mPrivilegedAPIs).resetAllModes(userId, packageName);
        // The reset is addressed by userId, while the read-back uses the uid.
        return getOpsForPackage(uid, packageName);
    }

    @Override
    public AppOpsManager.PackageOps setMode(int uid, String packageName, int[] ops, int[] modes) {
        // The mode arrays are passed on unchanged; the result is the package's ops read again
        // afterwards.
        mPrivilegedAPIs.setMode(ops, uid, packageName, modes);
        return getOpsForPackage(uid, packageName);
    }
}
