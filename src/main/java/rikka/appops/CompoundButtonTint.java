/*
 * Static pass-throughs to CompoundButton's button tint list and tint mode getters and setters,
 * which the platform has had since API 21.
 */
package rikka.appops;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.CompoundButton;

public final class CompoundButtonTint {

    public static void setTintMode(CompoundButton view, PorterDuff.Mode mode) {
        view.setButtonTintMode(mode);
    }

    public static PorterDuff.Mode getTintMode(CompoundButton view) {
        return view.getButtonTintMode();
    }

    public static void setTintList(CompoundButton view, ColorStateList tint) {
        view.setButtonTintList(tint);
    }

    public static ColorStateList getTintList(CompoundButton view) {
        return view.getButtonTintList();
    }
}
