package rikka.appops;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

/**
 * Failure-page button: getting the privileged service's manager app (its help page).
 */
public final class RootModeLegacyDelegate implements AppOpsActivity.TextViewUpdater {
    public final AppOpsActivity activity;

    public RootModeLegacyDelegate(AppOpsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void apply(TextView view) {
        view.setText(R.string.working_mode_button_download);
        view.setOnClickListener(v -> ActivityUtils.startActivitySafely(activity,
                new Intent(Intent.ACTION_VIEW, Uri.parse("appops-client://help/shizuku_download"))));
    }
}
