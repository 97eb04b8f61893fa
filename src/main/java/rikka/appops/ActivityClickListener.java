package rikka.appops;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Kind 0: the chooser's notice that the device-owner working mode is gone opens the working-mode
 * help page.
 */
public final class ActivityClickListener implements View.OnClickListener {
    public final AppOpsActivity activity;
    public final int kind;

    public ActivityClickListener(AppOpsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            ActivityUtils.startActivitySafely(activity,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("appops-client://help/working_mode")));
        }
    }
}
