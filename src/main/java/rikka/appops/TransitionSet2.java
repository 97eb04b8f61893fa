/*
 * Groups child transitions into one. Setters, targets and lifecycle calls on the set pass on to
 * the children, and startTransition plays them all at once or one after another depending on
 * playTogether. changeFlags records which of interpolator, resume, propagation and epicenter
 * callback were set, so addChild can apply them to later children. A shared ChildCountListener
 * fires the set's start listeners on the first child report and its end listeners once
 * pendingCount reaches zero.
 */
package rikka.appops;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TransitionSet2 extends AnimationHost {
    /**
     * Children in play order. addChild and clone set each added child's parent to the set that
     * holds it.
     */
    public ArrayList<AnimationHost> childTransitions = new ArrayList<>();
    public boolean playTogether = true;
    public boolean started = false;
    /**
     * Bit flags: 1 interpolator, 2 resume, 4 propagation, 8 epicenter callback. Bits are only ever
     * set here, never cleared.
     */
    public int changeFlags = 0;
    /**
     * Number of children still running in the current run. startTransition sets it and
     * ChildCountListener counts it down.
     */
    public int pendingCount;

    public final void addChild(AnimationHost child) {
        this.childTransitions.add(child);
        child.parent = this;
        long startDelay = this.startDelay;
        // A child gets the set's delay only when it is non-negative, the same rule setStartDelay
        // uses.
        if (startDelay >= 0L) {
            child.setStartDelay(startDelay);
        }

        // Replays the settings recorded in changeFlags, so a child added after them behaves like
        // the earlier children.
        if ((this.changeFlags & 1) != 0) {
            child.setInterpolator(this.interpolator);
        }

        if ((this.changeFlags & 2) != 0) {
            child.resume();
        }

        if ((this.changeFlags & 4) != 0) {
            child.setPropagation(this.propagation);
        }

        if ((this.changeFlags & 8) != 0) {
            child.setEpicenterCallback(this.epicenterCallback);
        }

    }

    @Override
    public final void setStartDelay(long startDelay) {
        this.startDelay = startDelay;
        if (startDelay >= 0L) {
            ArrayList<AnimationHost> list = this.childTransitions;
            if (list != null) {
                int numTransitions = list.size();
                for (int i = 0; i < numTransitions; ++i) {
                    this.childTransitions.get(i).setStartDelay(startDelay);
                }
            }
        }
    }

    @Override
    public final void setPropagation(AllocatorBase propagation) {
        super.setPropagation(propagation);
        this.changeFlags |= 4;
        if (this.childTransitions != null) {
            for(int i = 0; i < this.childTransitions.size(); ++i) {
                this.childTransitions.get(i).setPropagation(propagation);
            }
        }
    }

    @Override
    public final void addListener(AnimationHost.Listener listener) {
        super.addListener(listener);
    }

    @Override
    public final void removeListener(AnimationHost.Listener listener) {
        super.removeListener(listener);
    }

    @Override
    public final void setInterpolator(TimeInterpolator interpolator)  {
        // The flag and the children are updated before the field is stored. Unlike setPropagation,
        // this does not call super.
        this.changeFlags |= 1;
        ArrayList<AnimationHost> list = this.childTransitions;
        if (list != null) {
            int numTransitions = list.size();
            for(int i = 0; i < numTransitions; ++i) {
                this.childTransitions.get(i).setInterpolator(interpolator);
            }
        }

        this.interpolator = interpolator;
    }

    @Override
    public final void setDuration(long duration) {
        // The duration is stored but not forwarded. createAnimators later adds it to the
        // children's durations.
        this.duration = duration;
    }

    @Override
    public final void addTarget(View target) {
        // Targets go to the children first and then to the set's own list, and removeTarget
        // follows the same order.
        for(int i = 0; i < this.childTransitions.size(); ++i) {
            this.childTransitions.get(i).addTarget(target);
        }

        this.targets.add(target);
    }

    @Override
    public final void removeTarget(View target) {
        for(int i = 0; i < this.childTransitions.size(); ++i) {
            this.childTransitions.get(i).removeTarget(target);
        }

        this.targets.remove(target);
    }

    @Override
    public final void captureStartValues(TransitionValues values) {
        View view = values.view;
        // A view the set itself does not target is skipped. Otherwise each child that targets it
        // captures values and is recorded in targetedTransitions.
        if (isValidTarget(view)) {
            for (AnimationHost child : this.childTransitions) {
                if (child.isValidTarget(view)) {
                    child.captureStartValues(values);
                    values.targetedTransitions.add(child);
                }
            }
        }

    }

   @Override
   public final void captureEndValues(TransitionValues values) {
        View view = values.view;
        if (isValidTarget(view)) {
            for (AnimationHost child : this.childTransitions) {
                if (child.isValidTarget(view)) {
                    child.captureEndValues(values);
                    values.targetedTransitions.add(child);
                }
            }
        }

    }

    @Override
    public final void captureValues(TransitionValues values) {
        // Unlike the start and end capture, this passes the values to every child without a target
        // check.
        int numTransitions = this.childTransitions.size();

        for(int i = 0; i < numTransitions; ++i) {
            this.childTransitions.get(i).captureValues(values);
        }

    }

    @Override
    public final void playTransition(ViewGroup sceneRoot) {
        super.playTransition(sceneRoot);
        int numTransitions = this.childTransitions.size();

        for(int i = 0; i < numTransitions; ++i) {
            this.childTransitions.get(i).playTransition(sceneRoot);
        }

    }

    @Override
    public final void pauseTarget(View target) {
        super.pauseTarget(target);
        int numTransitions = this.childTransitions.size();

        for(int i = 0; i < numTransitions; ++i) {
            this.childTransitions.get(i).pauseTarget(target);
        }

    }

    @Override
    public final void resume() {
        // The recorded flag makes children added later also get resume(). The set's own
        // super.resume() is not called.
        this.changeFlags |= 2;
        int numTransitions = this.childTransitions.size();

        for(int i = 0; i < numTransitions; ++i) {
            this.childTransitions.get(i).resume();
        }

    }

    @Override
    public final void cancel() {
        super.cancel();
        int numTransitions = this.childTransitions.size();

        for(int i = 0; i < numTransitions; ++i) {
            this.childTransitions.get(i).cancel();
        }

    }

    @Override
    public final void createAnimators(ViewGroup sceneRoot, TransitionValuesMaps startValues, TransitionValuesMaps endValues, ArrayList<TransitionValues> startValuesList, ArrayList<TransitionValues> endValuesList) {
        long startDelay = this.duration;
        int numTransitions = this.childTransitions.size();

        for(int i = 0; i < numTransitions; ++i) {
            AnimationHost childTransition = this.childTransitions.get(i);
            // The set's duration is added to a child's own duration: every child's when playing
            // together, only the first child's when sequential. Example: a set of 300 with a child
            // of 200 gives the child 500, and a child with no positive duration gets 300.
            if (startDelay > 0L && (this.playTogether || i == 0)) {
                long childDuration = childTransition.duration;
                if (childDuration > 0L) {
                    childTransition.setDuration(childDuration + startDelay);
                } else {
                    childTransition.setDuration(startDelay);
                }
            }

            childTransition.createAnimators(sceneRoot, startValues, endValues, startValuesList, endValuesList);
        }

    }

    @Override
    public final void startTransition() {
        // With no children, the set still reports a start followed at once by an end, so its
        // listeners complete.
        if (this.childTransitions.isEmpty()) {
            this.notifyStartListeners();
            this.notifyEndListeners();
            return;
        }
        // One listener is shared by all children, and pendingCount is set before any child starts.
        // An end reported during startTransition therefore still counts down from the full number.
        TransitionSet2.ChildCountListener parentListener = new ChildCountListener(this);
        for (AnimationHost childTransition : this.childTransitions) {
            childTransition.addListener(parentListener);
        }

        this.pendingCount = this.childTransitions.size();
        if (!this.playTogether) {
            // Chain the children so each one starts when the previous one ends
            for(int i = 1; i < this.childTransitions.size(); ++i) {
                AnimationHost previousTransition = this.childTransitions.get(i - 1);
                AnimationHost nextTransition = this.childTransitions.get(i);
                previousTransition.addListener(new ChainListener(nextTransition));
            }

            // Only the first child is started here. The ChainListener on each ended child starts
            // the next one.
            AnimationHost firstTransition = this.childTransitions.get(0);
            if (firstTransition != null) {
                firstTransition.startTransition();
            }
        } else {
            for (AnimationHost childTransition : this.childTransitions) {
                childTransition.startTransition();
            }
        }

    }

    @Override
    public final AnimationHost clone() {
        TransitionSet2 clone = (TransitionSet2)super.clone();
        // A new list stops the clone from sharing the original's children. Each child is cloned in
        // turn and reparented to the clone.
        clone.childTransitions = new ArrayList<>();
        int numTransitions = this.childTransitions.size();

        for(int i = 0; i < numTransitions; ++i) {
            AnimationHost childClone = this.childTransitions.get(i).clone();
            clone.childTransitions.add(childClone);
            childClone.parent = clone;
        }

        return clone;
    }

    @Override
    public final String toStringIndented(String indent) {
        String result = super.toStringIndented(indent);

        for(int i = 0; i < this.childTransitions.size(); ++i) {
            // Each child goes on its own line with two more spaces of indent, so nested sets print
            // as a tree.
            result = result + "\n" + this.childTransitions.get(i).toStringIndented(indent + "  ");
        }

        return result;
    }

    @Override
    public final void setEpicenterCallback(AnimationHost.EpicenterCallback epicenterCallback) {
        this.epicenterCallback = epicenterCallback;
        this.changeFlags |= 8;
        int numTransitions = this.childTransitions.size();

        for(int i = 0; i < numTransitions; ++i) {
            this.childTransitions.get(i).setEpicenterCallback(epicenterCallback);
        }

    }

    /**
     * Counts the children so the set reports its start once and its end once per run.
     */
    public static final class ChildCountListener extends EmptyStateListener {
        public final TransitionSet2 parent;

        public ChildCountListener(TransitionSet2 parent) {
            this.parent = parent;
        }

        @Override
        public final void onAttach(AnimationHost transition) {
            TransitionSet2 set = this.parent;
            // Only the first report while started is false notifies the set's start listeners.
            // Later reports are ignored until the set ends.
            if (!set.started) {
                set.notifyStartListeners();
                set.started = true;
            }

        }

        @Override
        public final void onTransitionEnd(AnimationHost transition) {
            TransitionSet2 set = this.parent;
            // Example: with 3 children, pendingCount goes 3, 2, 1, 0, and only the last end clears
            // started and notifies the end listeners. Removing itself means each child is counted
            // once.
            if (--set.pendingCount == 0) {
                set.started = false;
                set.notifyEndListeners();
            }

            transition.removeListener(this);
        }
    }
}
