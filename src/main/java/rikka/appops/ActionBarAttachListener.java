/*
 * Waits until an ActionBarContextView is attached to a window, then passes that view and its root
 * window insets to ActionBarContextView.摸鱼儿. Detaching does nothing.
 */
package rikka.appops;

import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

public final class ActionBarAttachListener implements View.OnAttachStateChangeListener {
    public final ActionBarContextView target;

    public ActionBarAttachListener(ActionBarContextView actionBarContextView) {
        this.target = actionBarContextView;
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        ActionBarContextView actionBarContextView = this.target;
        // The insets are forwarded only when getRootWindowInsets returns a value; when it returns
        // null the call is skipped.
        if (actionBarContextView.getRootWindowInsets() != null) {
            ActionBarContextView.摸鱼儿(actionBarContextView, actionBarContextView.getRootWindowInsets());
        }
    }
}
