package rikka.appops;

import android.app.IActivityManager;

import com.android.internal.app.IAppOpsService;

/**
 * System services reached through the privileged service.
 */
public final class AppOpsServiceHolder {

    public static final BinderHelper<IAppOpsService> APP_OPS =
            new BinderHelper<>("appops", IAppOpsService.Stub::asInterface);

    public static final BinderHelper<IActivityManager> ACTIVITY_MANAGER =
            new BinderHelper<>("activity", IActivityManager.Stub::asInterface);
}
