/*
 * Collects named integer identifiers as public static final int constants for the rest of the
 * program to read. Most are set inline, which makes them compile-time constants that Java copies
 * into any class that uses them. navigationBarDividerColor alone is set in the static initializer,
 * so it is read from this class at run time. The palette entries form six groups of thirteen tones
 * each, in one unbroken run of consecutive values.
 */
package rikka.appops;

/**
 * Every member is a static field, so the class is used only through those fields.
 */
public final class AttrIds {
    public static final int materialButtonHorizontalMarginAmend = 2130969330;
    public static final int toolbarColor = 2130969905;
    /**
     * Declared blank and final, so the static initializer must assign it exactly once. Having no
     * inline initializer, it is not a constant expression, and it cannot serve as a switch case
     * label.
     */
    public static final int navigationBarDividerColor;
    public static final int notificationColor = 2130969450;
    public static final int appBarStyle = 2130968636;
    public static final int cardBackground = 2130968739;

    /**
     * The three outline-button entries take adjacent values: Background is one below Foreground,
     * and Style is one above it.
     */
    public static final int outlineButtonForeground = 2130969463;
    public static final int outlineButtonBackground = 2130969462;
    public static final int outlineButtonStyle = 2130969464;

    /**
     * Tone suffixes are ordered as strings, not as numbers, so 100 sits between 10 and 20. For
     * example, paletteError10 is 2130969476, paletteError100 is 2130969477 and paletteError20 is
     * 2130969478.
     */
    public static final int paletteError0 = 2130969475;
    public static final int paletteError10 = 2130969476;
    public static final int paletteError100 = 2130969477;
    public static final int paletteError20 = 2130969478;
    public static final int paletteError30 = 2130969479;
    public static final int paletteError40 = 2130969480;
    public static final int paletteError50 = 2130969481;
    public static final int paletteError60 = 2130969482;
    public static final int paletteError70 = 2130969483;
    public static final int paletteError80 = 2130969484;
    public static final int paletteError90 = 2130969485;
    public static final int paletteError95 = 2130969486;
    public static final int paletteError99 = 2130969487;

    /**
     * Neutral continues straight after Error, with paletteError99 at 2130969487 and
     * paletteNeutral0 at 2130969488, so the groups follow one another with no gaps.
     */
    public static final int paletteNeutral0 = 2130969488;
    public static final int paletteNeutral10 = 2130969489;
    public static final int paletteNeutral100 = 2130969490;
    public static final int paletteNeutral20 = 2130969491;
    public static final int paletteNeutral30 = 2130969492;
    public static final int paletteNeutral40 = 2130969493;
    public static final int paletteNeutral50 = 2130969494;
    public static final int paletteNeutral60 = 2130969495;
    public static final int paletteNeutral70 = 2130969496;
    public static final int paletteNeutral80 = 2130969497;
    public static final int paletteNeutral90 = 2130969498;
    public static final int paletteNeutral95 = 2130969499;
    public static final int paletteNeutral99 = 2130969500;

    /**
     * NeutralVariant starts at 2130969501, thirteen past paletteNeutral0, matching the thirteen
     * tones per group.
     */
    public static final int paletteNeutralVariant0 = 2130969501;
    public static final int paletteNeutralVariant10 = 2130969502;
    public static final int paletteNeutralVariant100 = 2130969503;
    public static final int paletteNeutralVariant20 = 2130969504;
    public static final int paletteNeutralVariant30 = 2130969505;
    public static final int paletteNeutralVariant40 = 2130969506;
    public static final int paletteNeutralVariant50 = 2130969507;
    public static final int paletteNeutralVariant60 = 2130969508;
    public static final int paletteNeutralVariant70 = 2130969509;
    public static final int paletteNeutralVariant80 = 2130969510;
    public static final int paletteNeutralVariant90 = 2130969511;
    public static final int paletteNeutralVariant95 = 2130969512;
    public static final int paletteNeutralVariant99 = 2130969513;

    /**
     * Primary starts at 2130969514, again thirteen after the previous group's first value.
     */
    public static final int palettePrimary0 = 2130969514;
    public static final int palettePrimary10 = 2130969515;
    public static final int palettePrimary100 = 2130969516;
    public static final int palettePrimary20 = 2130969517;
    public static final int palettePrimary30 = 2130969518;
    public static final int palettePrimary40 = 2130969519;
    public static final int palettePrimary50 = 2130969520;
    public static final int palettePrimary60 = 2130969521;
    public static final int palettePrimary70 = 2130969522;
    public static final int palettePrimary80 = 2130969523;
    public static final int palettePrimary90 = 2130969524;
    public static final int palettePrimary95 = 2130969525;
    public static final int palettePrimary99 = 2130969526;

    /**
     * Secondary starts at 2130969527, thirteen after palettePrimary0.
     */
    public static final int paletteSecondary0 = 2130969527;
    public static final int paletteSecondary10 = 2130969528;
    public static final int paletteSecondary100 = 2130969529;
    public static final int paletteSecondary20 = 2130969530;
    public static final int paletteSecondary30 = 2130969531;
    public static final int paletteSecondary40 = 2130969532;
    public static final int paletteSecondary50 = 2130969533;
    public static final int paletteSecondary60 = 2130969534;
    public static final int paletteSecondary70 = 2130969535;
    public static final int paletteSecondary80 = 2130969536;
    public static final int paletteSecondary90 = 2130969537;
    public static final int paletteSecondary95 = 2130969538;
    public static final int paletteSecondary99 = 2130969539;

    /**
     * Tertiary starts at 2130969540 and ends at 2130969552, closing a run of 78 values for six
     * groups of thirteen.
     */
    public static final int paletteTertiary0 = 2130969540;
    public static final int paletteTertiary10 = 2130969541;
    public static final int paletteTertiary100 = 2130969542;
    public static final int paletteTertiary20 = 2130969543;
    public static final int paletteTertiary30 = 2130969544;
    public static final int paletteTertiary40 = 2130969545;
    public static final int paletteTertiary50 = 2130969546;
    public static final int paletteTertiary60 = 2130969547;
    public static final int paletteTertiary70 = 2130969548;
    public static final int paletteTertiary80 = 2130969549;
    public static final int paletteTertiary90 = 2130969550;
    public static final int paletteTertiary95 = 2130969551;
    public static final int paletteTertiary99 = 2130969552;

    /**
     * These four color entries lie below the palette run and are not consecutive with one another.
     */
    public static final int colorAlert = 2130968816;
    public static final int colorSafe = 2130968859;
    public static final int colorWarning = 2130968880;
    public static final int colorInactive = 2130968825;
    public static final int state_raised = 2130969707;

    static {
        // Runs once, when the class is initialized. Reading one of the inline constants does not
        // trigger that, because their values are copied into the reading class.
        navigationBarDividerColor = 2130969438;
    }
}
