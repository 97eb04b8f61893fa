package rikka.appops;

import android.content.res.Resources;

/**
 * The app's theme on a theme built outside an activity (the light context, overlay windows), so
 * the app's colour attributes resolve there.
 */
public final class ThemeUtils {

    public static void apply(Resources resources, Resources.Theme theme) {
        theme.applyStyle(R.style.Theme_AppCompat_Light, true);
    }
}
