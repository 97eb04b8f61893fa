/*
 * Stores and reads the chosen theme and accent color through Settings, and maps each stored key to
 * a fixed integer for the caller. The accent depends on the theme in two ways. When no accent is
 * stored, getDefaultAccentColor derives one from the current theme, and setTheme overwrites the
 * stored accent before saving the theme. Unknown keys fall to the default branch of each switch.
 */
package rikka.appops.support;

public class ThemeHelper {

    private static final String SETTINGS_KEY_THEME = "color_theme";
    private static final String SETTINGS_KEY_ACCENT_COLOR = "accent_color";

    private static final String THEME_DEFAULT = "DEFAULT";
    private static final String THEME_ANDROID = "android";
    private static final String THEME_NOUGAT = "nougat";
    private static final String THEME_OXYGEN = "oxygen";

    private static final String ACCENT_COLOR_DEFAULT = "DEFAULT";
    private static final String ACCENT_COLOR_BLUE_GREY = "blue_grey";
    private static final String ACCENT_COLOR_BROWN = "brown";
    private static final String ACCENT_COLOR_CYAN = "cyan";
    private static final String ACCENT_COLOR_DEEP_PURPLE = "deep_purple";
    private static final String ACCENT_COLOR_GREEN = "green";
    private static final String ACCENT_COLOR_ORANGE = "orange";
    private static final String ACCENT_COLOR_PINK = "pink";
    private static final String ACCENT_COLOR_TEAL = "teal";
    private static final String ACCENT_COLOR_PIXEL = "pixel_blue";
    private static final String ACCENT_COLOR_OXYGEN = "oxygen_blue";

    private static final String TAG = "ThemeHelper";

    /**
     * Reads the stored accent key and falls back to the theme-derived default only when none is
     * stored; for example, theme "oxygen" with no stored accent gives "oxygen_blue".
     */
    public static String getAccentColor() {
        return Settings.getString(SETTINGS_KEY_ACCENT_COLOR, getDefaultAccentColor());
    }

    /**
     * The switch compares the stored string by value, so "DEFAULT" and any key not listed return
     * the same value.
     */
    public static int getAccentColorStyleRes() {
        String theme = getAccentColor();
        switch (theme) {
            case ACCENT_COLOR_PIXEL:
                return 2131820695;
            case ACCENT_COLOR_BLUE_GREY:
                return 2131820675;
            case ACCENT_COLOR_BROWN:
                return 2131820676;
            case ACCENT_COLOR_CYAN:
                return 2131820679;
            case ACCENT_COLOR_DEEP_PURPLE:
                return 2131820682;
            case ACCENT_COLOR_GREEN:
                return 2131820687;
            case ACCENT_COLOR_ORANGE:
                return 2131820690;
            case ACCENT_COLOR_PINK:
                return 2131820694;
            case ACCENT_COLOR_TEAL:
                return 2131820696;
            case ACCENT_COLOR_OXYGEN:
                return 2131820692;
            case ACCENT_COLOR_DEFAULT:
            default:
                return 2131820672;
        }
    }

    /**
     * With no stored theme, getTheme yields "android", so the default accent is "DEFAULT".
     */
    private static String getDefaultAccentColor() {
        String theme = getTheme();
        switch (theme) {
            case THEME_NOUGAT:
                return ACCENT_COLOR_PIXEL;
            case THEME_OXYGEN:
                return ACCENT_COLOR_OXYGEN;
            case THEME_ANDROID:
            case THEME_DEFAULT:
            default:
                return ACCENT_COLOR_DEFAULT;
        }
    }

    private static String getDefaultTheme() {
        return THEME_ANDROID;
    }

    public static String getTheme() {
        return Settings.getString(SETTINGS_KEY_THEME, getDefaultTheme());
    }

    /**
     * "android" and any unrecognised theme key share the last branch.
     */
    public static int getThemeStyleRes() {
        String theme = getTheme();
        switch (theme) {
            case THEME_NOUGAT:
                return 2131820689;
            case THEME_OXYGEN:
                return 2131820693;
            case THEME_DEFAULT:
                return 2131820683;
            case THEME_ANDROID:
            default:
                return 2131820674;
        }
    }

    /**
     * Stores the key without checking it against the known accents; an unknown key later maps to
     * the default in getAccentColorStyleRes.
     */
    public static void setAccentColor(String accentColor) {
        Settings.putString(SETTINGS_KEY_ACCENT_COLOR, accentColor);
    }

    public static void setTheme(String theme) {
        // Replaces the accent chosen earlier. For example, setTheme("nougat") stores "teal", so
        // getAccentColor returns "teal" and not the "pixel_blue" default used when no accent is
        // stored. A null theme throws in the switch before anything is written.
        switch (theme) {
            case THEME_ANDROID:
            case THEME_NOUGAT:
                Settings.putString(SETTINGS_KEY_ACCENT_COLOR, ACCENT_COLOR_TEAL);
                break;
            case THEME_OXYGEN:
                Settings.putString(SETTINGS_KEY_ACCENT_COLOR, ACCENT_COLOR_OXYGEN);
                break;
            case THEME_DEFAULT:
            default:
                Settings.putString(SETTINGS_KEY_ACCENT_COLOR, ACCENT_COLOR_DEFAULT);
                break;
        }
        Settings.putString(SETTINGS_KEY_THEME, theme);
    }
}
