/*
 * Holds one shared BinderHelper for each system service the app calls through the privileged
 * service: app ops, package, user, permission and activity managers.
 */
package rikka.appops;

import android.app.IActivityManager;
import android.content.pm.IPackageManager;
import android.os.IUserManager;
import android.permission.IPermissionManager;

import com.android.internal.app.IAppOpsService;

/**
 * System services reached through the privileged service.
 */
public final class AppOpsServiceHolder {

    /**
     * Each helper pairs the name the service is registered under with the generated
     * Stub.asInterface, which turns the service's binder into its typed interface.
     */
    public static final BinderHelper<IAppOpsService> APP_OPS =
            new BinderHelper<>("appops", IAppOpsService.Stub::asInterface);

    public static final BinderHelper<IPackageManager> PACKAGE_MANAGER =
            new BinderHelper<>("package", IPackageManager.Stub::asInterface);

    public static final BinderHelper<IUserManager> USER_MANAGER =
            new BinderHelper<>("user", IUserManager.Stub::asInterface);

    public static final BinderHelper<IPermissionManager> PERMISSION_MANAGER =
            new BinderHelper<>("permissionmgr", IPermissionManager.Stub::asInterface);

    public static final BinderHelper<IActivityManager> ACTIVITY_MANAGER =
            new BinderHelper<>("activity", IActivityManager.Stub::asInterface);
}
