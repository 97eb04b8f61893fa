package rikka.appops;

import android.content.Context;
import android.content.pm.PackageManager;

public final class DeviceCheck {

    /**
     * Local broadcast sent when the purchase state changes.
     */
    public static final String ACTION = "rikka.appops.action.PURCHASED_CHANGED";

    /**
     * Whether the Play Store app is installed and enabled, so a store page can be opened in it.
     */
    public static boolean canUsePlayStore(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo("com.android.vending", 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
