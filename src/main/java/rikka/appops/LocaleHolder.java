/*
 * Keeps locales captured from the JVM default: two static ones set when the class loads and one
 * set for each instance.
 */
package rikka.appops;

import java.util.Locale;

public final class LocaleHolder {
    public static Locale appLocale = Locale.getDefault();
    public static Locale systemLocale = Locale.getDefault();
    public Locale locale = Locale.getDefault();
}
