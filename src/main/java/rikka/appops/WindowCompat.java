/*
 * Forwards to Window.setDecorFitsSystemWindows, which was added in API 30.
 */
package rikka.appops;

import android.view.Window;

public final class WindowCompat {
    public static void setDecorFitsSystemWindows(Window window, boolean z) {
        window.setDecorFitsSystemWindows(z);
    }
}
