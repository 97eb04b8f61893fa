/*
 * Sets the visibility of one drawer badge view: when hideBadge is true the view is hidden,
 * otherwise it is shown with the full-version string in its text1 child.
 */
package rikka.appops.home;

import android.view.View;
import android.widget.TextView;

import rikka.appops.Lambda;
import rikka.appops.R;
import rikka.appops.UnaryFunction;
import rikka.appops.UnitSingleton;

public final class BadgeVisibility extends Lambda implements UnaryFunction {
    public final HomeActivity activity;
    public final boolean hideBadge;

    public BadgeVisibility(HomeActivity activity, boolean hideBadge) {
        super(1);
        this.hideBadge = hideBadge;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object obj) {
        // The argument must be a View, and in the shown branch it must contain a TextView with id
        // text1, or the cast or setText call fails.
        View view = (View) obj;
        if (hideBadge) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(android.R.id.text1)).setText(activity.getString(R.string.menu_badge_full_version));
        }
        // The return value carries no data; callers only use the side effect on the view.
        return UnitSingleton.INSTANCE;
    }
}
