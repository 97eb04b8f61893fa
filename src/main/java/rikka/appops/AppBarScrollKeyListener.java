/*
 * Forwards each key event from a view to the app bar behavior's static 嘟嘟噜, together with the
 * stored view and app bar.
 */
package rikka.appops;

import android.view.KeyEvent;
import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

public final class AppBarScrollKeyListener implements View.OnKeyListener {
  public final AppBarLayout.BaseBehavior behavior;
  public final View view;
  public final AppBarLayout layout;

  public AppBarScrollKeyListener(AppBarLayout.BaseBehavior behavior, View view, AppBarLayout layout) {
    this.behavior = behavior;
    this.view = view;
    this.layout = layout;
  }

  @Override
  public final boolean onKey(View v, int keyCode, KeyEvent event) {
    AppBarLayout.BaseBehavior.嘟嘟噜(event, this.view, this.layout);
    // Returning false leaves the event unconsumed, so the view's normal key handling still runs.
    return false;
  }
}
