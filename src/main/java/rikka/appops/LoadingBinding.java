/*
 * View binding for a loading panel. It holds the LinearLayout root together with the progress bar
 * and the title and subtitle text views, and getRoot returns the root so callers can attach the
 * whole panel.
 */
package rikka.appops;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class LoadingBinding implements ViewBinding {
   public final ProgressBar progressBar;
   public final TextView subtitleView;
   public final TextView titleView;
   public final LinearLayout root;

   public LoadingBinding(LinearLayout root, ProgressBar progressBar, TextView titleView, TextView subtitleView) {
      this.root = root;
      this.progressBar = progressBar;
      this.titleView = titleView;
      this.subtitleView = subtitleView;
   }

   @Override
   public final View getRoot() {
      return this.root;
   }
}
