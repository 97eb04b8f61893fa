package rikka.appops;

import androidx.fragment.app.Fragment;

/**
 * The template list page of settings (SettingsActivity, action rikka.appops.settings.TEMPLATES),
 * and the intent actions the app's own screens are started with.
 */
public final class IntentActions extends Fragment {
    /**
     * The template list and editor in settings.
     */
    public static final String TEMPLATE_EDITOR = "rikka.appops.settings.TEMPLATES";
}
