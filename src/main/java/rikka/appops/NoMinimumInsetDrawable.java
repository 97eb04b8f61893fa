/*
 * Subclasses InsetDrawable using the constructor that insets all four sides of the wrapped
 * drawable by the same amount.
 */
package rikka.appops;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

// Inset drawable that reports no minimum size and no padding.
public final class NoMinimumInsetDrawable extends InsetDrawable {
   public NoMinimumInsetDrawable(Drawable drawable, int inset) {
      super(drawable, inset);
   }

   @Override
   public final boolean getPadding(Rect var) {
      // Returning false leaves the rect untouched and reports that the drawable adds no padding.
      return false;
   }

   @Override
   public final int getMinimumHeight() {
      // Reports -1 for both minimum dimensions instead of the inset plus the wrapped drawable's
      // minimum.
      return -1;
   }

   @Override
   public final int getMinimumWidth() {
      return -1;
   }
}
