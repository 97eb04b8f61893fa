package rikka.appops;

/**
 * Intent actions the app's own screens are started with.
 */
public final class IntentActions {
    /**
     * The template list and editor in settings.
     */
    public static final String TEMPLATE_EDITOR = "rikka.appops.settings.TEMPLATES";
}
