package rikka.appops;

import android.widget.TextView;

import rikka.appops.arch.app.ComponentActivity;

/**
 * Failure-page button for a licence about to become invalid: opens the purchase screen.
 */
public final class LicenseModeDelegate implements AppOpsActivity.TextViewUpdater {
    public final AppOpsActivity activity;

    public LicenseModeDelegate(AppOpsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void apply(TextView view) {
        view.setText(R.string.unlock_full_version);
        view.setOnClickListener(v -> activity.startActivity(ComponentActivity.createIntent(PurchaseFragment.class)));
    }
}
