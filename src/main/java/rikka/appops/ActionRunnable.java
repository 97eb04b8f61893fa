/*
 * Runnable whose run switches on actionId: 0 calls ActionHolder.perform with null and false
 * arguments, and any other id calls AppGlobals.updateScheduleDefault(false, 2).
 */
package rikka.appops;

public final class ActionRunnable implements Runnable {
    public final int actionId;

    public ActionRunnable(int actionId) {
        this.actionId = actionId;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0:
                ActionHolder.perform(null, false, null, null);
                return;
            default:
                AppGlobals.updateScheduleDefault(false, 2);
                return;
        }
    }
}
