/*
 * Permission-result listener that, only on a result of 0, runs its stored action and then calls
 * ActionHolder.perform with the saved uid and working mode.
 */
package rikka.appops;

public final class ActionCallback2 implements OsSupport.PermissionResultListener {
    public final Runnable action;

    public ActionCallback2(Runnable successAction) {
        this.action = successAction;
    }

    @Override // rikka.appops.OsSupport.PermissionResultListener
    public final void onPermissionResult(int id, int result) {
        if (result == 0) {
            this.action.run();
            ActionHolder.perform(null, false, Prefs.getUid(), Prefs.getWorkingMode());
        }
    }
}
