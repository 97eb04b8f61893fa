/*
 * Transition listener that, on end, hides one view and makes a list of views visible. Its resume,
 * pause and stop callbacks do nothing.
 */
package rikka.appops;

import android.view.View;

import java.util.ArrayList;

/**
 * Sets the visibility of the views in a listener.
 */
public final class VisibilityListener implements AnimationHost.Listener {

    public final View view;

    public final ArrayList targets;

    public VisibilityListener(View view, ArrayList targets1) {
        this.view = view;
        this.targets = targets1;
    }

    @Override
    public final void onStart(AnimationHost host) {
        // On start, it passes itself to both addListener and addListenerChain of the host.
        host.addListener(this);
        host.addListenerChain(this);
    }

    @Override
    public final void onEnd(AnimationHost host) {
        host.addListener(this);
        // 8 is View.GONE; each target below is then set to 0, View.VISIBLE.
        this.view.setVisibility(8);

        ArrayList targets = this.targets;
        int size = targets.size();

        for (int i = 0; i < size; i++) {
            int i2 = i;
            View view = (View) targets.get(i2);
            view.setVisibility(0);
        }
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onStop() {
    }
}
