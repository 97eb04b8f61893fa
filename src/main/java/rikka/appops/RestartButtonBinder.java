/*
 * Sets up a TextView as a restart button: a refresh icon on the start side, the restart text for a
 * killed remote service, and a click listener built from the activity and the value 1.
 */
package rikka.appops;

import android.widget.TextView;

public final class RestartButtonBinder implements AppOpsActivity.TextViewUpdater {
    public final AppOpsActivity stateView;

    @Override
    public void apply(TextView textView) {
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_refresh_24dp, 0, 0, 0);
        textView.setText(R.string.error_remote_service_killed_button_restart);
        textView.setOnClickListener(new StateActionClickListener(stateView, 1));
    }

    public RestartButtonBinder(AppOpsActivity stateView) {
        this.stateView = stateView;
    }
}
