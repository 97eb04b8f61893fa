/*
 * View binding that pairs a LinearLayout root with one TextView, both supplied by the caller;
 * getRoot returns the layout.
 */
package rikka.appops;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemViewHolder implements ViewBinding {

  public final LinearLayout rootLayout;
  public final TextView textView;

  public ItemViewHolder(LinearLayout rlyt, TextView textView) {
    this.rootLayout = rlyt;
    this.textView = textView;
  }

  @Override
  public final View getRoot() {
    return rootLayout;
  }
}
