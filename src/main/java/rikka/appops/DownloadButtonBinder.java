/*
 * Turns a TextView into a download button. It gets a download icon at the start edge, text
 * formatted with "Shizuku", and a ShizukuClickListener in mode 0 for the activity.
 */
package rikka.appops;

import android.widget.TextView;

public final class DownloadButtonBinder implements AppOpsActivity.TextViewUpdater {

    public final AppOpsActivity activity;

    public DownloadButtonBinder(AppOpsActivity appOpsActivity) {
        this.activity = appOpsActivity;
    }

    @Override
    public final void apply(TextView view) {
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_download_24dp, 0, 0, 0);
        view.setText(view.getContext().getString(R.string.working_mode_button_download_format, "Shizuku"));
        view.setOnClickListener(new ShizukuClickListener(this.activity, 0));
    }
}
