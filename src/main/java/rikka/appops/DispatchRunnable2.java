/*
 * Runnable that performs one of several actions, chosen by the kind number given at construction,
 * and casts its two stored objects to what that action needs.
 */
package rikka.appops;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.Window;
import android.view.WindowInsets;

public final class DispatchRunnable2 implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public DispatchRunnable2(Object first, int i, Object second) {
        this.kind = i;
        this.first = first;
        this.second = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        Object argument = this.second;
        Object target = this.first;
        switch (i) {
            // Kind 0 runs the runnable and calls 点燃尾巴 on the held object afterwards, even when the
            // runnable throws.
            case 0:
                androidx.appcompat.app.j.a executor = (androidx.appcompat.app.j.a) target;
                Runnable runnable = (Runnable) argument;
                executor.getClass();
                try {
                    runnable.run();
                    return;
                } finally {
                    executor.点燃尾巴();
                }
            case 1:
                ((ClickCallbacks.ItemClickCallback) target).onFontLoaded((Typeface) argument);
                return;
            case 2:
                throw null;
            // Any kind other than 0, 1 or 2 treats the objects as a Window and a Theme and sets
            // the navigation-bar divider colour only if the bottom inset is at least 40 dp: at
            // density 2.75 the threshold is 110 px, so 132 px qualifies, while missing insets
            // count as 0.
            default:
                Window window = (Window) target;
                Resources.Theme theme = (Resources.Theme) argument;
                int launchFlags = BaseSettingsActivity.LAUNCH_FLAGS;
                WindowInsets rootWindowInsets = window.getDecorView().getRootWindowInsets();
                if ((rootWindowInsets != null ? rootWindowInsets.getSystemWindowInsetBottom() : 0) >= Resources.getSystem().getDisplayMetrics().density * 40.0f) {
                    WindowHelper.applyNavigationBarDivider(window, ViewUtils.resolveColor(AttrIds.navigationBarDividerColor, theme));
                    return;
                }
                return;
        }
    }
}
