/*
 * Casts any object to InputContentInfo without a check; an object of another type throws
 * ClassCastException.
 */
package rikka.appops;

import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoHelper {
    public static InputContentInfo cast(final Object o) {
        return (InputContentInfo)o;
    }
}
