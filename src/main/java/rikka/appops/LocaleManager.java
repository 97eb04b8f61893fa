package rikka.appops;

import java.util.Locale;

/**
 * The locale the app's texts are shown in, replaced when the language setting changes.
 */
public final class LocaleManager {

    public static LocaleManager instance = new LocaleManager(Locale.getDefault());

    public final Locale locale;

    public LocaleManager(Locale locale) {
        this.locale = locale;
    }
}
