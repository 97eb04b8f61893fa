/*
 * Static helpers that configure a RecyclerView. setupScrollBar attaches a fast scroller built with
 * useMd2Style. setOverScroll adds or removes an OverScrollController layout listener and chooses
 * the edge effect factory. setOverScrollInsets turns four values into pixel insets and adds them
 * as an EdgeInsetsRect item decoration. The listener is stored under a view tag so that a later
 * disabling call can find the same instance.
 */
package rikka.appops;

import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import me.zhanghai.android.fastscroll.FastScrollerBuilder;

public final class RecyclerViewHelper {
    public static final void setupScrollBar(View view, RecyclerView recyclerView) {
        new FastScrollerBuilder(recyclerView).useMd2Style().build();
    }

    public static final void setOverScroll(RecyclerView recyclerView, boolean enable, boolean clipToOutline) {
        if (enable) {
            View.OnLayoutChangeListener onLayoutChangeListener = new OverScrollController();
            recyclerView.addOnLayoutChangeListener(onLayoutChangeListener);
            // Enabling twice adds two listeners while the tag keeps only the second, so one
            // disabling call removes only that one.
            recyclerView.setTag(R.id.tag_rikka_recyclerView_OverScrollIfContentScrollsListener, onLayoutChangeListener);
        } else {
            Object tag = recyclerView.getTag(R.id.tag_rikka_recyclerView_OverScrollIfContentScrollsListener);
            // Any other kind of object under the tag counts as no listener, and nothing is
            // removed.
            if (!(tag instanceof OverScrollController)) {
                tag = null;
            }
            OverScrollController overScrollController = (OverScrollController) tag;
            if (overScrollController != null) {
                recyclerView.removeOnLayoutChangeListener(overScrollController);
                recyclerView.setTag(R.id.tag_rikka_recyclerView_OverScrollIfContentScrollsListener, null);
            }
        }
        // Runs below API 31, except on preview builds that report SDK 30 with a nonzero
        // PREVIEW_SDK_INT; in all other cases the factory is left as it is.
        if (Build.VERSION.SDK_INT < 31 && !(Build.VERSION.SDK_INT == 30 && Build.VERSION.PREVIEW_SDK_INT > 0)) {
            // The stretch factory is used only when clipToOutline is true and the view does not
            // clip to padding; every other case installs a plain EdgeEffectFactory.
            if (!clipToOutline || recyclerView.getClipToPadding()) {
                recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory());
                return;
            }
            recyclerView.setEdgeEffectFactory(new StretchEdgeEffectFactory());
        }
    }

    public static void setOverScrollInsets(RecyclerView recyclerView, float f, float f2, float f3, float f4, int i) {
        // The low bits of i zero the matching value before conversion: 1 clears f, 2 clears f2, 4
        // clears f3 and 8 clears f4, so i = 5 keeps only f2 and f4.
        if ((i & 1) != 0) {
            f = 0.0f;
        }
        if ((i & 2) != 0) {
            f2 = 0.0f;
        }
        if ((i & 4) != 0) {
            f3 = 0.0f;
        }
        if ((i & 8) != 0) {
            f4 = 0.0f;
        }
        // Bit 0x10 selects unit 0 (raw pixels) instead of unit 1 (dp)
        int unit;
        if ((i & 0x10) != 0) {
            unit = 0;
        } else {
            unit = 1;
        }
        DisplayMetrics displayMetrics = recyclerView.getContext().getResources().getDisplayMetrics();
        // Each value goes through applyDimension and then Math.round. For example, in dp at
        // density 2.625, 10 becomes 26.25 before rounding. The four results are added as an
        // EdgeInsetsRect decoration.
        recyclerView.addItemDecoration(new EdgeInsetsRect(Math.round(TypedValue.applyDimension(unit, f, displayMetrics)), Math.round(TypedValue.applyDimension(unit, f2, displayMetrics)), Math.round(TypedValue.applyDimension(unit, f3, displayMetrics)), Math.round(TypedValue.applyDimension(unit, f4, displayMetrics))));
    }
}
