package rikka.appops;

import com.android.internal.app.IAppOpsNotedCallback;

/**
 * Binder callback for IAppOpsService.startWatchingNoted, reduced to the values the app reads.
 */
public abstract class AppOpsNotedCallback extends IAppOpsNotedCallback.Stub {

    public abstract void onOpNoted(int op, int uid, String packageName, String tag, int mode);

    @Override
    public final void opNoted(int op, int uid, String packageName, String attributionTag,
            int virtualDeviceId, int flags, int mode) {
        onOpNoted(op, uid, packageName, attributionTag, mode);
    }
}
