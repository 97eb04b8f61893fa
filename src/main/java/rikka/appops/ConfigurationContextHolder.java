/*
 * Builds and caches one Context whose configuration forces non-night mode and uses the locale from
 * Prefs, with ThemeUtils applied to its theme. getLightContext creates it on the first call under
 * a lock on the singleton and returns the cached one after that. reset drops it, so the next call
 * rebuilds it from the current app configuration and preferences.
 */
package rikka.appops;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import rikka.annotation.KeepAllowObfuscation;

public final class ConfigurationContextHolder {
    @KeepAllowObfuscation
    private static Context appContext;
    public static final ConfigurationContextHolder INSTANCE = new ConfigurationContextHolder();

    public final Context getLightContext() {
        Context result;
        synchronized (this) {
            if (appContext == null) {
                Context originAppContext = AppContext.get();
                Configuration config = new Configuration(originAppContext.getResources().getConfiguration());
                // Clears the night bits and sets NIGHT_NO; for example, 0x21 (night yes, normal
                // type) becomes 0x11.
                config.uiMode = ((config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_NO);
                config.setLocale(Prefs.getLocale());
                appContext =  originAppContext.createConfigurationContext(config);

                Resources.Theme theme = appContext.getTheme();
                Resources resources = appContext.getResources();
                ThemeUtils.apply(resources, theme);
            }

            result = appContext;
        }

        return result;
    }

    public final void reset() {
        synchronized (this) {
            appContext = null;
        }
    }
}
