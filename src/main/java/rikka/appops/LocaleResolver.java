package rikka.appops;

import java.util.Locale;

/**
 * Where the app's locale comes from (the language setting); the Application sets it.
 */
public final class LocaleResolver {

    public static Provider provider;

    public abstract static class Provider {
        public abstract Locale getLocale();
    }
}
