/*
 * Sizes and places a coordinator-layout child below an app bar that subclasses find through
 * findFirstDependency. While measuring, a match-parent or wrap-content child gets the parent
 * height, plus window insets when the bar fits system windows, plus the header height, minus the
 * bar height. While laying out, the child starts at the bar's bottom edge and is shifted up by an
 * overlap offset, and lastOverlap records the remaining gap. When no bar is found, measuring
 * returns false and layout hands the child to the parent's 咚咚咚咚咚.
 */
package rikka.appops;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.search.SearchBar;

import java.util.ArrayList;
import java.util.WeakHashMap;

public abstract class AppBarDependentBehavior extends ScrollBehavior<View> {
  /**
   * Scratch rectangles reused on every layout pass: childRect holds the available area and outRect
   * the result after gravity is applied.
   */
  public final Rect childRect = new Rect();
  public final Rect outRect = new Rect();
  /**
   * Gap between the bar's bottom and the child's top after the last layout; it is reset to zero
   * when no bar is found.
   */
  public int lastOverlap = 0;
  /**
   * Upper bound for the upward shift applied in onLayoutChild; zero turns the shift off.
   */
  public int offsetRange;

  public AppBarDependentBehavior() {}

  public AppBarDependentBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public final boolean onMeasureChild(
      CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec) {
    int childLpHeight = child.getLayoutParams().height;

    // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT layout heights. For fixed heights the method
    // returns false, so the parent measures the child itself.
    if ((childLpHeight == -1) || (childLpHeight == -2)) {
      View dependency = this.findFirstDependency(parent.右舷鱼雷接近(child));

      if (dependency != null) {
        int availableHeight = View.MeasureSpec.getSize(parentHeightMeasureSpec);
        // A spec size of zero falls back to the parent's current height, and insets are not added
        // in that case.
        if (availableHeight > 0) {
          WeakHashMap<View, ViewAnimatorCompat> weakHashMap = ViewTags.tags;

          if (ViewTags.Impl.getFitsSystemWindows(dependency)) {
            InsetsCompat insets = parent.getLastWindowInsets();
            if (insets != null) {
              int top = insets.getTop();
              availableHeight += insets.getBottom() + top;
            }
          }
        } else {
          availableHeight = parent.getHeight();
        }

        availableHeight += this.getHeaderHeight(dependency);

        int dependencyHeight = dependency.getMeasuredHeight();

        // Example: available 1000, header 200 and bar 200 give the child 1000, the space below a
        // fully shown bar. The SearchBar behavior keeps 1200 and instead moves the child up by the
        // bar's height.
        if (!(this instanceof SearchBar.ScrollingViewBehavior)) {
          child.setTranslationY(0.0F);

          availableHeight -= dependencyHeight;
        } else {
          child.setTranslationY(-dependencyHeight);
        }

        // 1073741824 is MeasureSpec.EXACTLY for MATCH_PARENT. Integer.MIN_VALUE is AT_MOST, which
        // lets a WRAP_CONTENT child stay smaller.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(
            availableHeight, childLpHeight == -1 ? 1073741824 : Integer.MIN_VALUE);

        parent.呜呜呜(child, parentWidthMeasureSpec, widthUsed, heightSpec);
        return true;
      }
    }

    return false;
  }

  /**
   * Subclasses choose the bar from the views this child depends on, or return null when none
   * applies.
   */
  public abstract AppBarLayout findFirstDependency(ArrayList views);

  /**
   * Fraction of offsetRange by which the child is shifted up; the default of 1 shifts it by the
   * full range.
   */
  public float getOverlapRatio(View dependency) {
    return 1.0F;
  }

  public int getHeaderHeight(View header) {
    return header.getMeasuredHeight();
  }

  @Override
  public final void onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
    View dependency = this.findFirstDependency(parent.右舷鱼雷接近(child));

    int offset = 0;
    if (dependency != null) {
      CoordinatorLayout.LayoutParams clp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();

      int left = parent.getPaddingLeft() + clp.leftMargin;

      int top = dependency.getBottom() + clp.topMargin;

      int right = parent.getWidth() - parent.getPaddingRight() - clp.rightMargin;

      // The rectangle starts at the bar's bottom and is as tall as the parent minus bottom padding
      // and vertical margins.
      int bottom = parent.getHeight() + dependency.getBottom() - parent.getPaddingBottom() - clp.bottomMargin;

      Rect rect = this.childRect;
      rect.set(left, top, right, bottom);

      InsetsCompat insets = parent.getLastWindowInsets();
      if (insets != null) {
        WeakHashMap<View, ViewAnimatorCompat> weakHashMap = ViewTags.tags;

        // Horizontal insets are applied only when the parent fits system windows and the child
        // does not.
        if (ViewTags.Impl.getFitsSystemWindows(parent) && !ViewTags.Impl.getFitsSystemWindows(child)) {
          rect.left = insets.getLeft() + rect.left;

          rect.right -= insets.getRight();
        }
      }

      Rect out = this.outRect;
      int gravity = clp.没收桌子;
      // 8388659 is Gravity.TOP | Gravity.START
      GravityUtils.applyGravity(gravity == 0 ? 8388659 : gravity, child.getMeasuredWidth(), child.getMeasuredHeight(), rect, out, layoutDirection);

      if (this.offsetRange != 0) {
        float overlapRatio = this.getOverlapRatio(dependency);

        int range = this.offsetRange;

        // Example: a ratio of 0.5 with range 120 gives 60. The clamp keeps the shift within
        // 0..range when the ratio falls outside 0..1.
        offset = Host.clamp((int) (overlapRatio * range), 0, range);
      }

      child.layout(out.left, out.top - offset, out.right, out.bottom - offset);

      // Taken from the gravity-placed top before the shift, so it reflects margins and gravity
      // only.
      this.lastOverlap = out.top - dependency.getBottom();
    } else {
      parent.咚咚咚咚咚(child, layoutDirection);

      this.lastOverlap = 0;
    }
  }
}
