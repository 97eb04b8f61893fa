/*
 * Pairs an AnimationView with a BorderRecyclerView for one layout; getView reports the animation
 * view as the root, so callers attach that view and reach the list through the field.
 */
package rikka.appops;

import android.view.View;

import rikka.appops.widget.AnimationView;
import rikka.widget.borderview.BorderRecyclerView;

public final class AnimatedListHolder implements LayoutBinding {

    public final AnimationView animationView;
    public final BorderRecyclerView recyclerView;

    public AnimatedListHolder(AnimationView animationView, BorderRecyclerView recyclerView) {
        this.animationView = animationView;
        this.recyclerView = recyclerView;
    }

    @Override
    public View getView() {
        return animationView;
    }
}
