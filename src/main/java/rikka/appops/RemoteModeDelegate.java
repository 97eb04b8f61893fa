/*
 * Gives a failure-page button the wireless-debugging label and a click that opens the in-app help
 * URI through ActivityUtils.startActivitySafely.
 */
package rikka.appops;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

/**
 * Failure-page button: starting the privileged service by wireless debugging (its help page).
 */
public final class RemoteModeDelegate implements AppOpsActivity.TextViewUpdater {
    public final AppOpsActivity activity;

    public RemoteModeDelegate(AppOpsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void apply(TextView view) {
        view.setText(R.string.working_mode_button_wireless);
        // A new ACTION_VIEW intent is built on each click.
        view.setOnClickListener(v -> ActivityUtils.startActivitySafely(activity,
                new Intent(Intent.ACTION_VIEW, Uri.parse("appops-client://help/working_mode"))));
    }
}
