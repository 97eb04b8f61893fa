package rikka.appops;

import android.widget.TextView;

/**
 * Failure-page button after the remote service failed to start or was killed: runs the checks
 * again.
 */
public final class RestartButtonDelegate implements AppOpsActivity.TextViewUpdater {
    public final AppOpsActivity activity;

    public RestartButtonDelegate(AppOpsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void apply(TextView view) {
        view.setText(R.string.working_mode_button_retry);
        view.setOnClickListener(v -> activity.getViewModel().invalidate(activity, true));
    }
}
