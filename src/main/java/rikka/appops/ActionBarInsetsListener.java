/*
 * Listens for window insets and, on each dispatch, passes them to ActionBarContextView.摸鱼儿
 * together with the bar view given at construction, then returns the same insets without consuming
 * them.
 */
package rikka.appops;

import android.view.View;
import android.view.WindowInsets;

import androidx.appcompat.widget.ActionBarContextView;

public final class ActionBarInsetsListener implements View.OnApplyWindowInsetsListener {

    public final ActionBarContextView actionBarView;

    public ActionBarInsetsListener(ActionBarContextView actionBarContextView) {
        this.actionBarView = actionBarContextView;
    }

    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        ActionBarContextView.摸鱼儿(this.actionBarView, windowInsets);
        return windowInsets;
    }
}
