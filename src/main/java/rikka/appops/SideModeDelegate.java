package rikka.appops;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

/**
 * Failure-page button: on a rooted device, the privileged service as a root module (its help page).
 */
public final class SideModeDelegate implements AppOpsActivity.TextViewUpdater {
    public final AppOpsActivity activity;

    public SideModeDelegate(AppOpsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void apply(TextView view) {
        view.setText(R.string.working_mode_button_sui);
        view.setOnClickListener(v -> ActivityUtils.startActivitySafely(activity,
                new Intent(Intent.ACTION_VIEW, Uri.parse("appops-client://help/shizuku_download"))));
    }
}
