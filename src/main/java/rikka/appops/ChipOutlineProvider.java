/*
 * Supplies a view outline taken from a Chip's ChipDrawable, so the elevation shadow follows the
 * chip's drawn shape instead of the view bounds.
 */
package rikka.appops;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

public final class ChipOutlineProvider extends ViewOutlineProvider {
    public final Chip chip;

    public ChipOutlineProvider(final Chip chip) {
        this.chip = chip;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void getOutline(final View view, final Outline outline) {
        final ChipDrawable chipDrawable = chip.乌龟;
        if (chipDrawable != null) {
            chipDrawable.getOutline(outline);
        } else {
            // With no drawable, a fully transparent outline means no shadow is drawn.
            outline.setAlpha(0.0f);
        }
    }
}
