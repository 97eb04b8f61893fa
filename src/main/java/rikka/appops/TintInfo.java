/*
 * Mutable holder for a tint colour list and a tint mode, each paired with its own has-flag.
 */
package rikka.appops;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public final class TintInfo {
    public PorterDuff.Mode tintMode;
    public boolean hasTintMode;
    public boolean hasTint;
    public ColorStateList tintList;
}
