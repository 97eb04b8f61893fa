package rikka.appops;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import rikka.widget.borderview.BorderNestedScrollView;

/**
 * Binding for a scrollable page with a title, a subtitle and a LinearLayout container.
 */
public final class ScrollViewHolder implements LayoutBinding {

    public final BorderNestedScrollView scrollView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final LinearLayout container;

    public ScrollViewHolder(BorderNestedScrollView scrollView,
            TextView titleView, TextView subtitleView, LinearLayout container) {
        this.scrollView = scrollView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.container = container;
    }

    /**
     * The scroll view is the root of this binding.
     */
    @Override
    public final View getView() {
        return scrollView;
    }
}
