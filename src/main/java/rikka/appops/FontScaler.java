/*
 * Rebuilds a typeface with its weight shifted by the configuration's font weight adjustment. It
 * returns null below API 31, when the adjustment is Integer.MAX_VALUE or 0, or when the typeface
 * is null.
 */
package rikka.appops;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;

public final class FontScaler {
    public static Typeface createScaledTypeface(Configuration configuration, Typeface inputTypeface) {
        if (Build.VERSION.SDK_INT >= 31 && ConfigHelper.getFontWeightAdjustment(configuration) != Integer.MAX_VALUE &&
                ConfigHelper.getFontWeightAdjustment(configuration) != 0 && inputTypeface != null) {
            int weight = PlatformCompat.getFontWeight(inputTypeface);
            // Weight 400 with adjustment 300 passes 700 to Host.clamp with bounds 1 and 1000, and
            // the italic flag of the input is kept.
            return CompatUtils.createTypeface(inputTypeface, Host.clamp(weight + ConfigHelper.getFontWeightAdjustment(configuration), 1, 1000), inputTypeface.isItalic());
        }
        return null;
    }
}
