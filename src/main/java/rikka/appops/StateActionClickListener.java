package rikka.appops;

import android.view.View;

/**
 * A failure-page button's click on the base screen: action 1 runs the privileged-service checks
 * again (the remote service is started anew when they pass).
 */
public final class StateActionClickListener implements View.OnClickListener {
    public final AppOpsActivity activity;
    public final int action;

    public StateActionClickListener(AppOpsActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        if (action == 1) {
            activity.getViewModel().invalidate(activity, true);
        }
    }
}
