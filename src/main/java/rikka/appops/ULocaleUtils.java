/*
 * Thin wrappers over android.icu ULocale; the two methods taking Object cast their argument, so
 * anything other than a ULocale throws ClassCastException.
 */
package rikka.appops;

import android.icu.util.ULocale;

import java.util.Locale;

public final class ULocaleUtils {

    public static ULocale fromLocale(Locale locale) {
        return ULocale.forLocale(locale);
    }

    public static String getScript2(Object uLoc) {
        return ((ULocale) uLoc).getScript();
    }

    public static ULocale addLikelySubtags(Object uLoc) {
        return ULocale.addLikelySubtags((ULocale) uLoc);
    }
}
