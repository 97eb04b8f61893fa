package rikka.appops;

import rikka.appops.app.AppOpsApplication;

public final class ActionCallback2 implements OsSupport.Callback {
    public final Runnable action;

    public ActionCallback2(SuccessAction successAction) {
        this.action = successAction;
    }

    @Override // rikka.appops.OsSupport.Callback
    public final void onResult(int id, int result) {
        int defaultValue = AppOpsApplication.defaultValue;
        // Only result 0 runs the action and the apply call after it. Any other result is ignored.
        if (result == 0) {
            this.action.run();
            ActionHolder.perform(null, false, Prefs.getUid(), Prefs.getMode());
        }
    }
}
