/*
 * Builds the window parameters for the clipboard overlay. The overlay is wrap-content,
 * translucent, anchored to the bottom of the screen and uses the toast animation style.
 */
package rikka.appops;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

public final class OverlayParamsFactory extends Lambda implements Function0 {
    public static final OverlayParamsFactory INSTANCE = new OverlayParamsFactory();

    public OverlayParamsFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // TYPE_APPLICATION_OVERLAY is required for overlays from API 26; older releases use
        // TYPE_PHONE.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // TRANSLUCENT gives the window a pixel format with an alpha channel.
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.Animation_Toast;
        layoutParams.x = 0;
        // Lifts the overlay 24 dp above the bottom edge; at a density of 2.75 this becomes 66 px
        // after rounding.
        layoutParams.y = Math.round(Resources.getSystem().getDisplayMetrics().density * 24);
        return layoutParams;
    }
}
