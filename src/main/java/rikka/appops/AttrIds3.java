/*
 * Holds fixed int ids, one per listed name, for other classes to use by name. Each is a static
 * final int with a literal value, so Java inlines it into every class that reads it. Changing a
 * value means recompiling those classes too.
 */
package rikka.appops;

public final class AttrIds3 {

    /**
     * The ids are neither contiguous nor ascending: alpha is lower than font, and nothing here
     * equals font plus one. Never derive one id from another by arithmetic.
     */
    public static final int font = 2130969105;

    public static final int fontProviderAuthority = 2130969107;

    public static final int fontProviderCerts = 2130969108;

    public static final int fontProviderFetchStrategy = 2130969109;

    public static final int fontProviderFetchTimeout = 2130969110;

    public static final int fontProviderPackage = 2130969111;

    public static final int fontProviderQuery = 2130969112;

    public static final int fontProviderSystemFontFamily = 2130969113;

    public static final int fontStyle = 2130969114;

    public static final int fontVariationSettings = 2130969115;

    public static final int fontWeight = 2130969116;

    public static final int lStar = 2130969213;

    public static final int alpha = 2130968626;

    public static final int nestedScrollViewStyle = 2130969447;

    public static final int queryPatterns = 2130969602;

    public static final int shortcutMatchRequired = 2130969650;

    public static final int ttcIndex = 2130969938;
}
