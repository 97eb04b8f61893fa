package rikka.appops;

import android.graphics.Typeface;

/**
 * Typefaces of the mode dialogs: the current mode's row is set in medium weight.
 */
public final class TypefaceHolder {
    public static final Typeface sansSerifMedium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
}
