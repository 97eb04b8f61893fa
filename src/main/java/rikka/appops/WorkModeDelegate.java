package rikka.appops;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioGroup;

/**
 * Chooses how the app reaches the system: the privileged service (Shizuku, working mode 3) or
 * root (1); the choice is saved as the working mode ("impl") and its setup page follows.
 */
public class WorkModeDelegate extends PageDelegate {
    public RadioGroup modes;

    @Override
    public void onCreate(GuidedActivity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        activity.titleResId = R.string.intro_work_mode_title;
        activity.descriptionResId = R.string.intro_work_mode_description;
    }

    @Override
    public void onCreateContentView(ViewGroup container, LayoutInflater inflater, int titleResId, int descriptionResId) {
        super.onCreateContentView(container, inflater, titleResId, descriptionResId);
        modes = (RadioGroup) inflater.inflate(R.layout.intro_work_mode, container, false);
        modes.check(Prefs.getWorkingMode() == 1 ? R.id.mode_root : R.id.mode_shizuku);
        container.addView(modes);
    }

    @Override
    public void onLeave() {
        boolean root = modes.getCheckedRadioButtonId() == R.id.mode_root;
        Prefs.getPreferences().edit().putString("impl", root ? "1" : "3").apply();
        startPage(root ? "DELEGATE_ROOT_SETUP" : "DELEGATE_SHIZUKU_SETUP");
    }
}
