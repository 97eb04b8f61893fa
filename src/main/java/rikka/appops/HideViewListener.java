/*
 * A transition listener that, when its transition ends, removes itself, sets the single view to
 * GONE and every view in the list to VISIBLE. Cancel, pause and resume do nothing.
 */
package rikka.appops;

import android.transition.Transition;
import android.view.View;

import java.util.ArrayList;

public final class HideViewListener implements Transition.TransitionListener {
    public final View view;
    public final ArrayList views;

    public HideViewListener(View view, ArrayList views) {
        this.view = view;
        this.views = views;
    }
    @Override
    public final void onTransitionStart(Transition transition) {
        // Removing and re-adding itself moves this listener to the end of the transition's
        // listener list, so it is called after the listeners added before it.
        transition.removeListener(this);
        transition.addListener(this);
    }
    @Override
    public final void onTransitionCancel(Transition transition) {
    }
    @Override
    public final void onTransitionEnd(Transition transition) {
        transition.removeListener(this);
        view.setVisibility(View.GONE);
        ArrayList views = this.views;
        int numViews = views.size();
        for (int i = 0; i < numViews; i++) {
            ((View) views.get(i)).setVisibility(View.VISIBLE);
        }
    }
    @Override
    public final void onTransitionPause(Transition transition) {
    }
    @Override
    public final void onTransitionResume(Transition transition) {
    }
}
