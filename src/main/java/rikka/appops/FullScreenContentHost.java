package rikka.appops;

import androidx.fragment.app.FragmentManager;

/**
 * A page that puts itself on screen (FullScreenAlertDialogActivity hands it the fragment manager
 * and its tag).
 */
public interface FullScreenContentHost {
    void show(FragmentManager fragmentManager, String tag);
}
