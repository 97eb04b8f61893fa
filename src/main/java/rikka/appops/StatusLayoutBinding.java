/*
 * Binding for a status layout whose getView returns the LinearLayout root given to the
 * constructor.
 */
package rikka.appops;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class StatusLayoutBinding implements LayoutBinding {
   public final LinearLayout root;

   public StatusLayoutBinding(LinearLayout root, TextView icon, TextView title) {
      this.root = root;
   }

   @Override
   public final View getView() {
      return this.root;
   }
}
