/*
 * Base for settings screens: it installs a layout inflater factory that runs the theme and toolbar
 * listeners after each inflated view, then themes the window. The factory is set before
 * super.onCreate so that views inflated during creation already pass through it. On API 28+ the
 * window attributes are applied in a task posted to the decor view, and subclasses can return
 * false from shouldApplyWindowTheme to skip this.
 */
package rikka.appops;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import java.util.Collections;

public class BaseSettingsActivity extends BaseThemedActivity {

    public static final int DEFAULT_FLAGS = 0;

    @Override
    public void onCreate(Bundle bundle) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        LayoutInflaterFactory factory = new LayoutInflaterFactory(getDelegate());
        // Listeners are added in this order, theme first and toolbar second, and run after each
        // view is created.
        final LayoutInflaterFactory.OnPostCreateViewListener[] viewListeners = new LayoutInflaterFactory.OnPostCreateViewListener[] {
                ThemeInflateListener.INSTANCE,
                ToolbarInflateListener.INSTANCE,
        };
        Collections.addAll(factory.postCreateListeners, viewListeners);
        factory.factories.add(new DefaultLayoutFactory());
        // setFactory2 may be called only once per inflater, so this must come before
        // super.onCreate, which can install its own factory.
        layoutInflater.setFactory2(factory);
        super.onCreate(bundle);

        if (shouldApplyWindowTheme()) {
            applyWindowAttributes();
        }
    }

    public boolean shouldApplyWindowTheme() {
        return true;
    }

    public void applyWindowAttributes() {
        Window window = getWindow();
        Resources.Theme theme = getTheme();

        if (Build.VERSION.SDK_INT >= 28 && window != null) {
            View decorView = window.getDecorView();

            if (decorView != null) {
                // Posting defers the work until the decor view processes its message queue, after
                // the current creation pass.
                decorView.post(new DispatchRunnable2(window, 3, theme));
            }
        }
    }
}
