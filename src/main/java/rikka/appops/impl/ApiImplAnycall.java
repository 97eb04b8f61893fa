/*
 * Serves app-op, package and user queries by building parcels with sy.一滩 and reading each reply in
 * place, using the CREATOR objects loaded once by reflection to turn replies into lists. Each
 * parcel-based method first calls sy.一滩 with the application context, then calls readException
 * before reading any result, and recycles the reply in a finally block so that a failed call still
 * releases it. getPackageUid and getPackageInfo hand off to d when userId equals A.咚咚咚咚咚(), and
 * getOpsForPackage tries AppOpsManagerCompat before any parcel. Lifecycle, context and package
 * listing are passed to f with this instance.
 */
package rikka.appops.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.annotation.Keep;

import java.lang.reflect.Field;
import java.util.List;

import rikka.appops.AppOpsApplication;
import rikka.appops.R;
import rikka.appops.support.A;
import rikka.appops.support.AppOpsManagerCompat;
import rikka.appops.support.C;
import rikka.appops.sy;

@Keep
@SuppressLint("PrivateApi")
public class ApiImplAnycall implements g {

    private static Parcelable.Creator<?> sPackageOpsCreator;
    private static Parcelable.Creator<?> sUserInfoCreator;

    static {
        try {
            Class clazz = Class.forName("android.app.AppOpsManager$PackageOps");
            Field field = clazz.getField("CREATOR");
            field.setAccessible(true);
            sPackageOpsCreator = (Parcelable.Creator) field.get(clazz);

            clazz = Class.forName("android.content.pm.UserInfo");
            field = clazz.getField("CREATOR");
            field.setAccessible(true);
            sUserInfoCreator = (Parcelable.Creator) field.get(clazz);
        } catch (IllegalAccessException | NoSuchFieldException | ClassNotFoundException ignored) {
        }
    }

    @Override
    public void init(Context context) {
        f.一滩(this, context);
    }

    @Override
    public boolean supportMU() {
        return true;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.settings_impl_root);
    }

    private static final String APPOPS_SERVICE_CLASS_NAME = "com.android.internal.app.IAppOpsService";
    private static final String PACKAGE_MANAGER_CLASS_NAME = "android.content.pm.IPackageManager";
    private static final String USER_MANAGER_CLASS_NAME = "android.os.IUserManager";

    @Override
    public List<AppOpsManagerCompat.a> getOpsForPackage(int uid, String packageName, int[] ops) {
        sy.一滩(AppOpsApplication.咚咚咚咚咚());

        // try the compat path first, fall back to a raw binder call
        List<AppOpsManagerCompat.a> result = AppOpsManagerCompat.一滩(uid, packageName, ops);
        if (result != null) {
            return result;
        }

        Parcel r = sy.一滩(APPOPS_SERVICE_CLASS_NAME, "appops",
                "getOpsForPackage", uid, packageName, -1);

        try {
            r.readException();
            // The reply holds a typed list of PackageOps that is rebuilt with the reflected
            // creator, and the value AppOpsManagerCompat.a.一滩 returns for that list becomes the
            // result.
            return AppOpsManagerCompat.a.一滩(r.createTypedArrayList(sPackageOpsCreator));
        } finally {
            r.recycle();
        }
    }

    @Override
    public List<PackageInfo> getPackages(int flags, int userId, boolean includingUninstalledPackages) throws RemoteException {
        return f.一滩(this, flags, userId, includingUninstalledPackages);
    }

    @Override
    public boolean check(Context context) {
        return true;
    }

    @Override
    public void resetAllModes(int uid, String packageName) {
        sy.一滩(AppOpsApplication.咚咚咚咚咚());

        Parcel r = sy.一滩(APPOPS_SERVICE_CLASS_NAME, "appops",
                "resetAllModes", uid, packageName);
        try {
            r.readException();
        } finally {
            r.recycle();
        }
    }

    @Override
    public void setMode(int uid, String packageName, int[] ops, int[] mode) {
        sy.一滩(AppOpsApplication.咚咚咚咚咚());

        // ops and mode are parallel arrays, with mode[i] sent alongside ops[i], so mode must be at
        // least as long as ops. Each op gets its own reply, and an exception raised while reading
        // op i leaves ops 0 to i-1 already sent.
        for (int i = 0; i < ops.length; ++i) {
            Parcel r = sy.一滩(APPOPS_SERVICE_CLASS_NAME, "appops",
                    "setMode", ops[i], uid, packageName, mode[i]);
            try {
                r.readException();
            } finally {
                r.recycle();
            }
        }
    }

    @Override
    public Context getContext() {
        return f.一滩(this);
    }

    @Override
    public void onDestroy() {
        f.不可以(this);
    }

    @Override
    public int getPackageUid(String packageName, int flags, int userId) {
        // The user id returned by A.咚咚咚咚咚() goes to d and never builds a parcel; every other user
        // id goes through sy.一滩 below.
        if (userId == A.咚咚咚咚咚()) {
            return d.咚咚咚咚咚(AppOpsApplication.咚咚咚咚咚(), packageName, flags, userId);
        }

        sy.一滩(AppOpsApplication.咚咚咚咚咚());

        Parcel r;
        // From API level 24 the argument list includes flags. Below that, only packageName and
        // userId are sent, so flags has no effect on those releases.
        if (Build.VERSION.SDK_INT >= 24) {
            r = sy.一滩(PACKAGE_MANAGER_CLASS_NAME, "package",
                    "getPackageUid", packageName, flags, userId);
        } else {
            r = sy.一滩(PACKAGE_MANAGER_CLASS_NAME, "package",
                    "getPackageUid", packageName, userId);

        }

        try {
            r.readException();
            return r.readInt();
        } finally {
            r.recycle();
        }
    }

    @Override
    public PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        if (userId == A.咚咚咚咚咚()) {
            return d.一滩(AppOpsApplication.咚咚咚咚咚(), packageName, flags, userId);
        }

        sy.一滩(AppOpsApplication.咚咚咚咚咚());

        Parcel r = sy.一滩(PACKAGE_MANAGER_CLASS_NAME, "package",
                "getPackageInfo", packageName, flags, userId);

        try {
            r.readException();

            // A leading int marks whether a PackageInfo follows. A value of 0 gives null, and any
            // other value means the object is read with PackageInfo.CREATOR from the same
            // position.
            if (r.readInt() == 0) {
                return null;
            }

            return PackageInfo.CREATOR.createFromParcel(r);
        } finally {
            r.recycle();
        }
    }

    private static final String USER_MANAGER_PROXY = "user";

    @Override
    public List<C> getUsers() {
        sy.一滩(AppOpsApplication.咚咚咚咚咚());
        // The try begins after the first sy.一滩 call, so only failures from the getUsers request
        // onward, including an exception carried in the reply, lead to the d.一滩 fallback with
        // getContext().
        try {
            Parcel r = sy.一滩(USER_MANAGER_CLASS_NAME, USER_MANAGER_PROXY, "getUsers", true);

            try {
                r.readException();
                return C.一滩(r.createTypedArrayList(sUserInfoCreator));
            } finally {
                r.recycle();
            }
        } catch (Throwable ignored) {
            return d.一滩(getContext());
        }
    }

}
