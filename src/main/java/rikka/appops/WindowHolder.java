/*
 * ViewUtils subclass that keeps the Window given to it when constructed.
 */
package rikka.appops;

import android.view.Window;

public class WindowHolder extends ViewUtils {

    public final Window window;

    public WindowHolder(Window window) {
        this.window = window;
    }
}
