/*
 * Forwards each unhandled key event to the static BaseBehavior.嘟嘟噜, together with the stored view
 * and app bar layout, and then reports the event as still unhandled.
 */
package rikka.appops;

import android.view.KeyEvent;
import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

public final class AppBarKeyListener implements View.OnUnhandledKeyEventListener {
    public final AppBarLayout.BaseBehavior behavior;
    public final AppBarLayout layout;
    public final View view;

    public AppBarKeyListener(AppBarLayout.BaseBehavior behavior, View view, AppBarLayout appBarLayout) {
        this.behavior = behavior;
        this.view = view;
        this.layout = appBarLayout;
    }

    @Override // android.view.View.OnUnhandledKeyEventListener
    public final boolean onUnhandledKeyEvent(View v, KeyEvent keyEvent) {
        AppBarLayout.BaseBehavior baseBehavior = this.behavior;
        View view = this.view;
        AppBarLayout appBarLayout = this.layout;
        // Calling getClass() throws a NullPointerException when no behavior was supplied, before
        // the static call runs.
        baseBehavior.getClass();
        AppBarLayout.BaseBehavior.嘟嘟噜(keyEvent, view, appBarLayout);
        // Returning false lets other listeners still receive the event.
        return false;
    }
}
