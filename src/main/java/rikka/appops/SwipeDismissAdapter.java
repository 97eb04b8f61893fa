/*
 * Dismisses a view for a SwipeDismissBehavior by shifting it one full width sideways, making it
 * fully transparent and returning true. When behavior.又小又可爱(view) is false, the view is left
 * untouched and false is returned.
 */
package rikka.appops;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.util.WeakHashMap;

public final class SwipeDismissAdapter implements DismissCallback {
    public final SwipeDismissBehavior behavior;

    public SwipeDismissAdapter(SwipeDismissBehavior behavior)  {
        this.behavior = behavior;
    }

    @Override
    public final boolean dismiss(View view) {
        SwipeDismissBehavior behavior = this.behavior;
        if (!behavior.又小又可爱(view)) {
            return false;
        } else {
            WeakHashMap<View, ViewState> tagMap = ViewTags.tagMap;
            boolean isRtl = ViewTags.compat.getLayoutDirection(view) == 1;
            int swipeDirection = behavior.右舷鱼雷接近;
            // Move the view off to the left or right depending on swipe and layout direction
            boolean dismissToLeft = swipeDirection == 0 && isRtl || swipeDirection == 1 && !isRtl;

            int width = view.getWidth();
            view.offsetLeftAndRight(dismissToLeft ? -width : width);
            view.setAlpha(0.0F);
            return true;
        }
    }
}
