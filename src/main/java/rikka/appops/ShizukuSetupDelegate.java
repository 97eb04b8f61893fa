package rikka.appops;

import android.os.Bundle;

/**
 * Waits for the privileged service: tells whether it is running (checked again on resume); "next"
 * goes on only once it is.
 */
public class ShizukuSetupDelegate extends PageDelegate {

    @Override
    public void onCreate(GuidedActivity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        activity.titleResId = R.string.intro_shizuku_title;
        activity.descriptionResId = R.string.intro_shizuku_description;
    }

    @Override
    public void onResume() {
        descriptionView.setText(OsSupport.isServiceReady() ? R.string.intro_shizuku_running : R.string.intro_shizuku_not_running);
    }

    @Override
    public void onLeave() {
        if (OsSupport.isServiceReady()) {
            startPage("DELEGATE_FINAL_1");
        } else {
            onResume();
        }
    }
}
