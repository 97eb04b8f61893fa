package rikka.appops;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View binding for the app detail's dismissible tip (app_detail_dismissible_info): the tip's text
 * and the button that dismisses it, rooted at the LinearLayout that getRoot returns.
 */
public final class DismissibleInfoBinding implements ViewBinding {
   public final LinearLayout root;
   public final ImageView dismissButton;
   public final TextView textView;

   public DismissibleInfoBinding(LinearLayout root, ImageView dismissButton, TextView textView) {
      this.root = root;
      this.dismissButton = dismissButton;
      this.textView = textView;
   }

   @Override
   public final View getRoot() {
      return this.root;
   }
}
