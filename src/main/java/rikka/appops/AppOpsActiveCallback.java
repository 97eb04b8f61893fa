/*
 * Subclasses implement onOpActiveChanged; the final binder method passes on op, uid, package,
 * attribution tag and the active flag, and drops the virtual device id, attribution flags and
 * chain id.
 */
package rikka.appops;

import com.android.internal.app.IAppOpsActiveCallback;

/**
 * Binder callback for IAppOpsService.startWatchingActive, reduced to the values the app reads.
 */
public abstract class AppOpsActiveCallback extends IAppOpsActiveCallback.Stub {

    public abstract void onOpActiveChanged(int op, int uid, String packageName, String tag, boolean active);

    @Override
    public final void opActiveChanged(int op, int uid, String packageName, String attributionTag,
            int virtualDeviceId, boolean active, int attributionFlags, int attributionChainId) {
        onOpActiveChanged(op, uid, packageName, attributionTag, active);
    }
}
