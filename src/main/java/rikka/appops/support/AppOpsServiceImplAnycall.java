/*
 * Reads and writes app-op modes for the interface f by invoking IAppOpsService and IPackageManager
 * methods through com.a.a.a_2, reading each reply Parcel as an exception header followed by the
 * result. init must run first, since it fills sCreator, which getOpsForPackage needs to unparcel
 * its reply. convent turns framework objects into this package's AppOpsManager.PackageOps, and
 * results are handed to AppOpsCache. resetAllModes and setMode drop the package from the user's
 * pkgOps map and return the result of getOpsForPackage.
 */
package rikka.appops.support;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import rikka.appops.utils.g;

@Keep
public class AppOpsServiceImplAnycall implements f {

    private static final String CLASS_NAME = "com.android.internal.app.IAppOpsService";
    /**
     * Creator for android.app.AppOpsManager$PackageOps, set by init through reflection; stays null
     * if init was not called or the lookup failed.
     */
    private static Parcelable.Creator<?> sCreator;

    /**
     * Copies framework PackageOps into local ones by passing each field name to g.a, with default
     * -1 for mOp and 0 or 0L for the other numeric fields; a null list gives an empty result.
     */
    private static List<AppOpsManager.PackageOps> convent(List<?> list) {
        List<AppOpsManager.PackageOps> result = new ArrayList<>();

        if (list != null) {
            for (Object object : list) {
                String packageName = (String) g.a(object, "mPackageName");
                int uid = g.a(object, "mUid", 0);
                List<AppOpsManager.OpEntry> entryList = new ArrayList<>();
                for (Object entryObject : (List<?>) g.a(object, "mEntries")) {
                    int op = g.a(entryObject, "mOp", -1);
                    int mode = g.a(entryObject, "mMode", 0);
                    long time = g.a(entryObject, "mTime", 0L);
                    long rejectTime = g.a(entryObject, "mRejectTime", 0L);
                    int duration = g.a(entryObject, "mDuration", 0);
                    int proxyUid = g.a(entryObject, "mProxyUid", 0);
                    String proxyPackageName = (String) g.a(entryObject, "mProxyPackageName");
                    entryList.add(new AppOpsManager.OpEntry(op, mode, time, rejectTime, duration, proxyUid, proxyPackageName));
                }
                AppOpsManager.PackageOps ops = new AppOpsManager.PackageOps(packageName, uid, entryList);
                result.add(ops);
            }
        }
        return result;
    }

    /**
     * Resolves the package's uid for the given user id; any failure, including an exception
     * written into the reply, becomes a RuntimeException that keeps only the original message.
     */
    private int getUid(int userId, String packageName) {
        try {
            int uid;
            Parcel reply;
            // From API 24 IPackageManager.getPackageUid takes a flags argument, here 0, between
            // the package name and user id; older releases take only the name and user id.
            if (Build.VERSION.SDK_INT >= 24) {
                reply = com.a.a.a_2.a("android.content.pm.IPackageManager", "package", "getPackageUid", packageName, 0, userId);
            } else {
                reply = com.a.a.a_2.a("android.content.pm.IPackageManager", "package", "getPackageUid", packageName, userId);
            }
            try {
                reply.readException();
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            }

            // After readException the reply's next value is the int uid.
            uid = reply.readInt();

            reply.recycle();
            return uid;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public AppOpsManager.PackageOps getOpsForPackage(int uid, String packageName) {
        // The uid argument serves both as the cache key and as the user id given to getUid.
        AppOpsCache.Ops cacheOps = AppOpsCache.a(uid, packageName);
        AppOpsManager.PackageOps packageOps;

        if (cacheOps == null) {
            try {
                int packageUid = getUid(uid, packageName);
                Parcel reply = com.a.a.a_2.a(CLASS_NAME, "appops", "getOpsForPackage", packageUid, packageName, -1);

                try {
                    reply.readException();
                } catch (Exception e) {
                    throw new RuntimeException(e.getMessage());
                }
                List<AppOpsManager.PackageOps> list = convent(reply.createTypedArrayList(sCreator));

                reply.recycle();

                // An empty reply list still yields a PackageOps with the resolved uid and no
                // entries; with several entries only the first is kept.
                if (list.size() == 0) {
                    packageOps = new AppOpsManager.PackageOps(packageName, packageUid, new ArrayList<AppOpsManager.OpEntry>());
                } else {
                    packageOps = list.get(0);
                }
                cacheOps = AppOpsCache.Ops.fromPackageOps(packageOps);
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            }
        } else {
            // The cached path rebuilds the result with 0 as the second argument to toPackageOps.
            packageOps = cacheOps.toPackageOps(packageName, 0);
        }
        // Both paths pass the Ops back to AppOpsCache.a under the same uid and package key.
        AppOpsCache.a(uid, packageName, cacheOps);
        return packageOps;
    }

    @Override
    public boolean init(Context context) {
        // The result is true only if this setup call returned true and the CREATOR lookup
        // succeeded; AppOpsCache.a() runs either way.
        boolean result = com.a.a.a_2.a(context);

        try {
            Class<?> cls = Class.forName("android.app.AppOpsManager$PackageOps");
            Field f = cls.getField("CREATOR");
            f.setAccessible(true);
            sCreator = (Parcelable.Creator) f.get(cls);
        } catch (IllegalAccessException | NoSuchFieldException | ClassNotFoundException e) {
            result = false;
        }
        AppOpsCache.a();
        return result;
    }

    @Override
    public AppOpsManager.PackageOps resetAllModes(int uid, String packageName) {
        try {
            // Here uid goes to the service as given, not resolved through getUid as in setMode.
            Parcel reply = com.a.a.a_2.a(CLASS_NAME, "appops", "resetAllModes", uid, packageName);

            try {
                reply.readException();
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            }

            reply.recycle();

            AppOpsCache.getUserState(uid).pkgOps.remove(packageName);
            return getOpsForPackage(uid, packageName);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public AppOpsManager.PackageOps setMode(int uid, String packageName, int[] op, int[] mode) {
        try {
            int packageUid = getUid(uid, packageName);
            // op and mode are parallel arrays: op {3, 5} with mode {1, 0} sends two calls, op 3 to
            // mode 1, then op 5 to mode 0. A shorter mode array throws out of bounds, caught
            // below; calls already sent stay applied and the first failure skips the rest.
            for (int i = 0; i < op.length; i++) {
                Parcel reply = com.a.a.a_2.a(CLASS_NAME, "appops", "setMode", op[i], packageUid, packageName, mode[i]);

                try {
                    reply.readException();
                } catch (Exception e) {
                    throw new RuntimeException(e.getMessage());
                }

                reply.recycle();
            }

            AppOpsCache.getUserState(uid).pkgOps.remove(packageName);
            return getOpsForPackage(uid, packageName);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}
